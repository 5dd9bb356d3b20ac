// Stand-in for the pdnsd DNS daemon, a native binary the app runs; it cannot run on the JVM.
// It keeps the caller's settings and lives as a thread until interrupted.
package app.pridevex.vpncore.toofanXv2ray.core.vpnutils;

import android.content.Context;

public class Pdnsd extends Thread {
    public final Context context;
    public final String[] upstreamServers;
    public final int upstreamPort;
    public final String listenAddress;
    public final int listenPort;

    public Pdnsd(Context context, String[] upstreamServers, int upstreamPort, String listenAddress, int listenPort) {
        this.context = context;
        this.upstreamServers = upstreamServers;
        this.upstreamPort = upstreamPort;
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(Long.MAX_VALUE); // until interrupted
        } catch (InterruptedException ignored) {
        }
    }
}
