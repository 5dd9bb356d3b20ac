/*
 * On its own thread, runs a loop that asks Android to start VPNTunnelService in the foreground
 * with its start action, then blocks on a semaphore until retry() adds a permit, which leads to
 * the next start. Interrupting the thread ends the loop without a report. A RuntimeException from
 * the start request is logged, then onFailure runs on this thread and the thread ends.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.toofanXv2ray.service.VPNTunnelService;

import java.util.concurrent.Semaphore;

// Starts the VPN tunnel, and starts it again on each retry(); onFailure runs when it cannot be started
public class RetryThread extends Thread {
    public final Context context;
    public final Runnable onFailure;
    /**
     * Starts with no permits, so run() waits after the first start. Permits add up: two retry()
     * calls made during one start produce two more starts.
     */
    public final Semaphore retries = new Semaphore(0);

    public RetryThread(Context context, Runnable onFailure) {
        this.context = context;
        this.onFailure = onFailure;
    }

    public void retry() {
        retries.release();
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                ContextCompat.startForegroundService(context,
                        new Intent(context, VPNTunnelService.class).setAction(VPNTunnelService.START_ACTION));
                retries.acquire();
            }
        } catch (InterruptedException ignored) {
        } catch (RuntimeException e) {
            Logger.logError(e);
            onFailure.run();
        }
    }
}
