/*
 * Replaces VpnService.Builder.addAddress under Robolectric. Each call appends address + "/" +
 * prefixLength to a static list and returns the real builder, so chained calls go on as before.
 */
package app.pridevex.vpncore.toofanXv2ray;

import android.net.VpnService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the system side of VpnService.Builder, whose address parsing is Android's own libcore: records the
 * addresses given to it. (VPNTunnelService's later calls sit behind its hidden route literals and are not reached.)
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * The list is static and shared by every builder, and nothing here clears it. A test that
     * checks it must clear it first, or it also sees earlier tests' entries.
     */
    public static final List<String> addresses = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // No parsing or checking happens, so any address string and any prefix length are recorded
        // as given.
        addresses.add(address + "/" + prefixLength);
        return builder;
    }
}
