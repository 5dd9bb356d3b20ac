/*
 * Checks NetworkSpace's route arithmetic: an included default route, an excluded /8 and a
 * re-included /16 inside it must come out as the fewest positive CIDR blocks that cover the rest.
 * It then checks containment between ipAddress nets, that clear() empties the space, and that a
 * host name given where an address belongs is refused.
 */
package app.pridevex.vpncore.toofanXv2ray.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkSpaceTest {
    // VPNTunnelService's rules: all included, private ranges excluded, the most specific network decides
    @Test
    public void includeAndExcludeRules() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.0.0.0", 8), false);
        space.addIP(new CIDRIP("10.1.2.3", 16), true);
        assertEquals("[0.0.0.0/5, 8.0.0.0/7, 10.1.0.0/16, 11.0.0.0/8, 12.0.0.0/6, 16.0.0.0/4, 32.0.0.0/3, 64.0.0.0/2,"
                + " 128.0.0.0/1]", space.getPositiveIPList().toString());
        assertEquals("[10.0.0.0/8]", space.getNetworks(false).toString());

        NetworkSpace.ipAddress multicast = new NetworkSpace.ipAddress(new CIDRIP("224.0.0.0", 3), true);
        // A /3 at 224 spans first octets 224–255, so a single host at 239 lies inside it, while
        // 192/2 spans 192–255 and is wider, so it is not contained.
        assertTrue(multicast.containsNet(new NetworkSpace.ipAddress(new CIDRIP("239.1.1.1", 32), true)));
        assertFalse(multicast.containsNet(new NetworkSpace.ipAddress(new CIDRIP("192.0.0.0", 2), true)));

        space.clear();
        assertTrue(space.getPositiveIPList().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> space.addIP(new CIDRIP("vpn.example", 32), false));
    }
}
