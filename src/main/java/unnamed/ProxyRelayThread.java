package unnamed;

import android.content.Context;

// Watchdog: checks the network every 5 s and runs onLost once it has been gone for 30 s
public class ProxyRelayThread extends Thread {
    public final Context context;
    public final Runnable onLost;

    public ProxyRelayThread(Context context, Runnable onLost) {
        this.context = context;
        this.onLost = onLost;
    }

    @Override
    public void run() {
        try {
            int missed = 0;
            while (!isInterrupted()) {
                Thread.sleep(5000);
                missed = AppUtils.isNetworkAvailable(context) ? 0 : missed + 1;
                if (missed >= 6) {
                    onLost.run();
                    return;
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
