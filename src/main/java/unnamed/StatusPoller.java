/*
 * A daemon thread that sleeps one minute, posts event 1 and then event 2 to the main looper, and
 * repeats until interrupted. The static running flag is true while run() executes and false once
 * it leaves, by interrupt or otherwise.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Ticks once a minute: hands the main screen event 1 (update check) and then event 2 (status check). */
public class StatusPoller extends Thread {
    public static volatile boolean running;
    public final Callback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onEvent(int event);
    }

    public StatusPoller(Callback callback) {
        this.callback = callback;
        // As a daemon, this thread never keeps the process from exiting.
        setDaemon(true);
    }

    @Override
    public void run() {
        running = true;
        try {
            while (!isInterrupted()) {
                // The first events come a minute after start, not at once.
                Thread.sleep(60000);
                // Both posts go to the same main-thread queue, so event 1 always runs before event
                // 2 of the same tick.
                handler.post(() -> callback.onEvent(1));
                handler.post(() -> callback.onEvent(2));
            }
        } catch (InterruptedException ignored) {
        } finally {
            running = false;
        }
    }
}
