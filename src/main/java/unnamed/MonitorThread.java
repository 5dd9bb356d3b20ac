/*
 * One start request for the service goes out at the beginning. After that the loop only polls
 * AppUtils.isNetworkAvailable, and the thread ends on interrupt or after its single callback.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.toofanXv2ray.service.VPNTunnelService;

// Starts the VPN tunnel and watches the network; when the network comes back after a loss it calls onTick() and ends
public class MonitorThread extends Thread {

    public interface Listener {
        void onTick();
    }

    public final Context context;
    public final Listener listener;

    public MonitorThread(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            ContextCompat.startForegroundService(context,
                    new Intent(context, VPNTunnelService.class).setAction(VPNTunnelService.START_ACTION));
            // lost means a network outage must come first: a network that stays up never triggers
            // onTick, and the thread then runs until interrupted.
            boolean lost = false;
            while (!isInterrupted()) {
                // An interrupt during this sleep throws InterruptedException, which the catch
                // below turns into a quiet end of the thread.
                Thread.sleep(2000);
                boolean available = AppUtils.isNetworkAvailable(context);
                if (!available) {
                    lost = true;
                } else if (lost) {
                    // Runs on this background thread, not on the main thread.
                    listener.onTick();
                    return;
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
