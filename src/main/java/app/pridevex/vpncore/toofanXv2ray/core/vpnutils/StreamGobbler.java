/*
 * Drains a child process's output so that the process does not stall on a full pipe. It is a
 * Thread the caller must start. Each line, without its line ending, reaches the listener on this
 * thread, not on the main thread.
 */
package app.pridevex.vpncore.toofanXv2ray.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a process stream line by line on its own thread and hands each line to a listener. */
public class StreamGobbler extends Thread {

    public interface OnLineListener {
        void onLine(String line);
    }

    public final InputStream inputStream;
    public final OnLineListener listener;

    public StreamGobbler(InputStream inputStream, OnLineListener listener) {
        this.inputStream = inputStream;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Try-with-resources closes the reader, and with it the stream, when the loop ends or
        // reading fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException ignored) {
            // the stream closes when the process ends or is destroyed
        }
    }
}
