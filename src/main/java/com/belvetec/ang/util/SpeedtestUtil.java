/*
 * Measures reachability by timing a plain TCP connect, not an ICMP echo. testConnection runs it on
 * a new thread, since the connect blocks, and reports the result through Logger.
 */
package com.belvetec.ang.util;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;

import unnamed.Logger;
import unnamed.VpnSettings;

public class SpeedtestUtil {

    // Time in ms of a TCP connect to host ("host" or "host:port", port 80 by default); -1 on failure.
    // timeoutSeconds bounds the wait (10 s when it is not a positive number).
    public static long getPing(String host, String timeoutSeconds) {
        int port = 80;
        // lastIndexOf splits "host:443" into host and port 443, and a colon at index 0 is ignored.
        // A port that is not a number throws NumberFormatException here, before the timed try.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1).trim());
            host = host.substring(0, colon);
        }
        int timeout = 10;
        try {
            // Values below 1 are raised to 1 second, and text that is not a number keeps 10.
            timeout = Math.max(1, Integer.parseInt(timeoutSeconds.trim()));
        } catch (NumberFormatException ignored) {
        }
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host.trim(), port), timeout * 1000);
            // The elapsed time includes resolving the host name, since the InetSocketAddress is
            // built after start.
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        }
    }

    // When connected, times a connection to the selected server in the background and logs the delay
    public static void testConnection(Context context, boolean connected) {
        if (!connected) {
            return;
        }
        String host = VpnSettings.getInstance(context).getServerAddress();
        new Thread(() -> Logger.info(host + ": " + getPing(host, "10") + " ms")).start();
    }
}
