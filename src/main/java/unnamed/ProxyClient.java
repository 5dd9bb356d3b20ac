/*
 * start runs the request on a new thread. run builds the address, sorts the response by status
 * code and hands each result to deliver, which posts it to the main looper. stop only raises a
 * flag and interrupts the thread, and deliver checks that flag on the main thread just before
 * calling back.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Account check: a GET of url + query on its own thread. The answer goes to the listener on the main thread:
 * - failure to reach the server, or a server error (5xx): onMessage(reason);
 * - the account refused (other 4xx): onCancel();
 * - 2xx with an empty body (no account data): onComplete();
 * - 2xx with a body: onAction(first line, rest of the body).
 * Nothing is delivered after stop().
 */
public class ProxyClient implements Runnable {

    public interface Listener {
        void onMessage(String message);

        void onAction(String code, String payload);

        void onCancel();

        void onComplete();
    }

    public final String url;
    public final String query;
    public final String serverAddress;
    public final boolean connected;
    public final Listener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean stopped = false;
    public Thread thread;

    public ProxyClient(String url, String query, String serverAddress, boolean connected, Listener listener) {
        this.url = url;
        this.query = query;
        this.serverAddress = serverAddress;
        this.connected = connected;
        this.listener = listener;
    }

    @Override
    public void run() {
        String target = query.startsWith("?") || query.startsWith("&")
                ? url + query : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            // Connecting and each read may wait up to 15 seconds; a timeout throws, and the
            // exception ends in onMessage.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code >= 500) {
                String reason = code + " " + connection.getResponseMessage();
                deliver(() -> listener.onMessage(reason));
            } else if (code >= 400) {
                deliver(listener::onCancel);
            } else {
                // Every code below 400 reads the body, and because it is trimmed first, a body of
                // only whitespace counts as empty.
                String body = read(connection.getInputStream()).trim();
                if (body.isEmpty()) {
                    deliver(listener::onComplete);
                } else {
                    int newline = body.indexOf('\n');
                    // The body splits at its first newline, so "OK\nabc" gives onAction("OK",
                    // "abc"), and a one-line body gives an empty payload.
                    String first = newline < 0 ? body : body.substring(0, newline).trim();
                    String rest = newline < 0 ? "" : body.substring(newline + 1).trim();
                    deliver(() -> listener.onAction(first, rest));
                }
            }
        } catch (IOException | RuntimeException e) {
            // String.valueOf turns a null exception message into the text "null".
            deliver(() -> listener.onMessage(String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void deliver(Runnable callback) {
        // The flag is checked when the posted task runs, so even a callback queued before stop()
        // is dropped.
        mainHandler.post(() -> {
            if (!stopped) {
                callback.run();
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Closes the stream itself, then decodes the collected bytes as UTF-8.
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
