// Stand-in for tun2socks, a native binary that moves the tun device's packets to a SOCKS proxy;
// it cannot run on the JVM. It keeps the caller's settings and lives as a thread until interrupted.
package app.pridevex.vpncore.toofanXv2ray.core.vpnutils;

import android.content.Context;
import android.os.ParcelFileDescriptor;

public class Tun2Socks extends Thread {
    public final Context context;
    public final ParcelFileDescriptor tunDevice;
    public final int mtu;
    public final String router;
    public final String socksServer;
    public final String vpnName;
    public final String udpRelay;
    public final String dnsServer;
    public final boolean transparentDns;

    public Tun2Socks(Context context, ParcelFileDescriptor tunDevice, int mtu, String router, String socksServer,
                     String vpnName, String udpRelay, String dnsServer, boolean transparentDns) {
        this.context = context;
        this.tunDevice = tunDevice;
        this.mtu = mtu;
        this.router = router;
        this.socksServer = socksServer;
        this.vpnName = vpnName;
        this.udpRelay = udpRelay;
        this.dnsServer = dnsServer;
        this.transparentDns = transparentDns;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(Long.MAX_VALUE); // until interrupted
        } catch (InterruptedException ignored) {
        }
    }
}
