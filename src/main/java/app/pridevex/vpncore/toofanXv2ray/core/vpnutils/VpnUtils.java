/*
 * Gathers low-level helpers for setting up the tunnel. They pick a free private /24 for the tunnel
 * interface, read the active network's DNS servers, find a bindable local TCP port and kill
 * processes of a native binary by scanning /proc. The methods are static, share no state and can
 * be called in any order.
 */
package app.pridevex.vpncore.toofanXv2ray.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VpnUtils {

    public static class PrivateAddress {
        public final String mIpAddress;
        public final String mSubnet;
        public final int mPrefixLength;
        public final String mRouter;

        public PrivateAddress(String subnetPrefix) {
            mSubnet = subnetPrefix + ".0";
            mIpAddress = subnetPrefix + ".1";
            mRouter = subnetPrefix + ".2";
            mPrefixLength = 24;
        }
    }

    /**
     * The subnets are tried in this order, and the first one with no interface address inside it
     * wins.
     */
    private static final String[] PRIVATE_SUBNETS = {"10.0.0", "172.19.0", "192.168.50", "10.8.0", "172.31.0"};

    // A private /24 that no local interface is using
    public static PrivateAddress selectPrivateAddress() {
        List<String> inUse = new ArrayList<>();
        try {
            // Failures while listing interfaces are swallowed, and the subnets are then checked
            // against whatever addresses were gathered.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    inUse.add(address.getAddress().getHostAddress());
                }
            }
        } catch (Exception ignored) {
        }
        for (String subnet : PRIVATE_SUBNETS) {
            boolean used = false;
            for (String address : inUse) {
                // Addresses are compared as text, so IPv6 addresses in the list never match an
                // IPv4 prefix.
                if (address.startsWith(subnet + ".")) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return new PrivateAddress(subnet);
            }
        }
        // When all five are in use, the first is returned anyway, so the result can overlap a
        // local network.
        return new PrivateAddress(PRIVATE_SUBNETS[0]);
    }

    // DNS servers of the active network
    public static List<String> getNetworkDnsServer(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or no link properties for it, gives an empty list, never null.
        Network network = cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties != null) {
            for (InetAddress address : properties.getDnsServers()) {
                servers.add(address.getHostAddress());
            }
        }
        return servers;
    }

    // The first port from start on that can be bound, trying count ports
    public static int findAvailablePort(int start, int count) {
        // With start 10808 and count 3, ports 10808, 10809 and 10810 are tried; a count of 0 or
        // less tries none and throws.
        for (int port = start; port < start + count; port++) {
            // Binding and then closing shows only that the port was free at that moment. With
            // start 0 the system picks any free port, which is why the port is read back from the
            // socket.
            try (ServerSocket socket = new ServerSocket(port)) {
                return socket.getLocalPort();
            } catch (IOException ignored) {
            }
        }
        throw new IllegalStateException("no free port from " + start);
    }

    // Kills the processes running the given binary
    public static void killProcess(File binary) {
        // listFiles gives null when /proc cannot be listed, and then nothing is killed.
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return;
        }
        String path = binary.getAbsolutePath();
        for (File entry : entries) {
            // Only entries with all-digit names are process directories, and the name is the pid.
            if (!entry.getName().matches("\\d+")) {
                continue;
            }
            try (FileInputStream in = new FileInputStream(new File(entry, "cmdline"))) {
                byte[] buffer = new byte[1024];
                int n = in.read(buffer);
                // cmdline holds the NUL-separated arguments. At most the first 1024 bytes are
                // read, and a process matches when its command starts with the binary's absolute
                // path. Android lets this signal reach only processes of the app's own user id. An
                // entry that vanishes or cannot be read is skipped.
                if (n > 0 && new String(buffer, 0, n, StandardCharsets.UTF_8).startsWith(path)) {
                    android.os.Process.killProcess(Integer.parseInt(entry.getName()));
                }
            } catch (IOException | NumberFormatException ignored) {
            }
        }
    }
}
