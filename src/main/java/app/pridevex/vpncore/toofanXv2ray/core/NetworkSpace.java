package app.pridevex.vpncore.toofanXv2ray.core;

import java.util.ArrayList;
import java.util.List;

// A set of IPv4 networks, each included or excluded; the most specific network decides
public class NetworkSpace {

    public static class ipAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.getInt(), ip.len, include);
        }

        public ipAddress(long address, int mask, boolean include) {
            this.networkMask = mask;
            this.netAddress = address & maskBits(mask);
            this.included = include;
        }

        public static long maskBits(int mask) {
            // For mask 24, 0xFFFFFFFF shifted left by 8 and cut to 32 bits gives 0xFFFFFF00.
            return mask == 0 ? 0 : (0xFFFFFFFFL << (32 - mask)) & 0xFFFFFFFFL;
        }

        public boolean containsNet(ipAddress other) {
            return networkMask <= other.networkMask
                    && (other.netAddress & maskBits(networkMask)) == netAddress;
        }

        public String getIPv4Address() {
            return ((netAddress >> 24) & 0xFF) + "." + ((netAddress >> 16) & 0xFF) + "."
                    + ((netAddress >> 8) & 0xFF) + "." + (netAddress & 0xFF);
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }

    public final List<ipAddress> ipAddresses = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        ipAddresses.add(new ipAddress(ip, include));
    }

    public void clear() {
        ipAddresses.clear();
    }

    public List<ipAddress> getNetworks(boolean included) {
        List<ipAddress> result = new ArrayList<>();
        for (ipAddress ip : ipAddresses) {
            if (ip.included == included) {
                result.add(ip);
            }
        }
        return result;
    }

    // The included address space as a list of networks, with the excluded parts cut out
    public List<ipAddress> getPositiveIPList() {
        List<ipAddress> result = new ArrayList<>();
        // With no entries, nothing covers the root, so the result is empty.
        collect(new ipAddress(0, 0, true), result);
        return result;
    }

    private void collect(ipAddress net, List<ipAddress> result) {
        boolean split = false;
        ipAddress decider = null;
        for (ipAddress ip : ipAddresses) {
            if (ip.networkMask > net.networkMask && net.containsNet(ip)) {
                split = true;
                break;
            }
            if (ip.containsNet(net) && (decider == null || ip.networkMask >= decider.networkMask)) {
                decider = ip;
            }
        }
        if (split) {
            int mask = net.networkMask + 1;
            collect(new ipAddress(net.netAddress, mask, true), result);
            collect(new ipAddress(net.netAddress | (1L << (32 - mask)), mask, true), result);
        } else if (decider != null && decider.included) {
            result.add(net);
        }
    }
}
