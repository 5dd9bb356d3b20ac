/*
 * Everything here is static and shared across the process. warn sets the connection state and
 * message, logs them and tells each connection listener. updateByteCount turns running totals into
 * deltas for the service listeners, and add appends log lines and tells the log listeners.
 * Listeners are called on the caller's thread. The listener lists are copy-on-write, so a listener
 * may unregister during a notification without a ConcurrentModificationException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's status and log hub: the connection state with its message, traffic counts and the log lines,
 * each handed to the listeners registered for it.
 */
public final class Logger {
    public static final String STATE_IDLE = "";

    public interface ConnectionListener {
        void onConnectionState(String state, String message, int resId, ConnectionState connectionState);
    }

    public interface ServiceListener {
        void onTrafficUpdate(long in, long out, long diffIn, long diffOut);
    }

    public interface LogListener {
        void onNewEntry(LogEntry entry);

        void onEntriesReset();
    }

    /**
     * Guarded by synchronizing on the list itself; every read and write below takes that lock.
     */
    public static final List<LogEntry> entries = new ArrayList<>();
    public static final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    public static final List<ServiceListener> serviceListeners = new CopyOnWriteArrayList<>();
    public static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    public static String state = STATE_IDLE;
    public static String message = "";
    public static ConnectionState connectionState = ConnectionState.DISCONNECTED;
    public static boolean paused = false;
    public static boolean restricted = false;
    public static long bytesIn = 0;
    public static long bytesOut = 0;

    private Logger() {
    }

    public static void registerConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
        // A new listener is told the current state at once, so it does not wait for the next
        // change.
        listener.onConnectionState(state, message, stateToStringRes(state), connectionState);
    }

    public static void unregisterConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public static void registerServiceListener(ServiceListener listener) {
        serviceListeners.add(listener);
    }

    public static void unregisterServiceListener(ServiceListener listener) {
        serviceListeners.remove(listener);
    }

    public static void addListener(LogListener listener) {
        logListeners.add(listener);
    }

    /**
     * Null arguments become the idle state and "", so listeners never receive null; listeners are
     * still told even while logging is paused.
     */
    public static void warn(String newState, String newMessage) {
        state = newState == null ? STATE_IDLE : newState;
        message = newMessage == null ? "" : newMessage;
        connectionState = stateOf(state);
        add(LogEntry.Level.WARNING, state + " " + message);
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnectionState(state, message, stateToStringRes(state), connectionState);
        }
    }

    /**
     * Matching ignores case: "connected" gives CONNECTED, "waiting" gives WAITING, "" or
     * "disconnected" gives DISCONNECTED, and any other text, such as "auth", gives CONNECTING.
     */
    public static ConnectionState stateOf(String value) {
        if (value.equalsIgnoreCase(ConnectionState.CONNECTED.name())) {
            return ConnectionState.CONNECTED;
        } else if (value.equalsIgnoreCase(ConnectionState.WAITING.name())) {
            return ConnectionState.WAITING;
        } else if (value.isEmpty() || value.equalsIgnoreCase(ConnectionState.DISCONNECTED.name())) {
            return ConnectionState.DISCONNECTED;
        }
        return ConnectionState.CONNECTING;
    }

    public static String getState() {
        return state;
    }

    public static int stateToStringRes(String value) {
        // null is read as the idle state, which maps to STRING_STOPPED.
        switch (stateOf(value == null ? STATE_IDLE : value)) {
            case CONNECTED:
                return StringIds.STRING_STARTING;
            case CONNECTING:
                return StringIds.STRING_CONNECTING;
            case WAITING:
                return StringIds.STRING_CHECKING;
            default:
                return StringIds.STRING_STOPPED;
        }
    }

    /**
     * Also true for CONNECTING and WAITING, unlike isVpnActive, which needs CONNECTED.
     */
    public static boolean isConnected() {
        return connectionState != ConnectionState.DISCONNECTED;
    }

    public static boolean isActive() {
        return isConnected();
    }

    public static boolean isVpnActive() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public static boolean isRunning() {
        return isConnected();
    }

    public static boolean isEnabled() {
        return !paused;
    }

    public static boolean isRestricted() {
        return restricted;
    }

    /**
     * Parameters arrive as (out, in), but listeners receive (in, out, diffIn, diffOut). Deltas are
     * taken against the previous call: with bytesIn at 1000 and in at 1500, diffIn is 500. Because
     * the totals start at zero, the first call reports the full totals as deltas.
     */
    public static void updateByteCount(long out, long in) {
        long diffIn = in - bytesIn;
        long diffOut = out - bytesOut;
        bytesIn = in;
        bytesOut = out;
        for (ServiceListener listener : serviceListeners) {
            listener.onTrafficUpdate(in, out, diffIn, diffOut);
        }
    }

    public static void log(String text) {
        add(LogEntry.Level.INFO, text);
    }

    public static void info(String text) {
        add(LogEntry.Level.INFO, text);
    }

    public static void error(String text) {
        add(LogEntry.Level.ERROR, text);
    }

    public static void logError(String text) {
        add(LogEntry.Level.ERROR, text);
    }

    public static void logError(Throwable error) {
        add(LogEntry.Level.ERROR, String.valueOf(error));
    }

    public static void add(LogEntry.Level level, String text) {
        // While paused, lines are dropped rather than queued.
        if (paused) {
            return;
        }
        LogEntry entry = new LogEntry(level, text);
        synchronized (entries) {
            entries.add(entry);
        }
        for (LogListener listener : logListeners) {
            listener.onNewEntry(entry);
        }
    }

    /**
     * Toggles instead of setting, so a second call resumes logging.
     */
    public static void pause() {
        paused = !paused;
    }

    public static void clear() {
        synchronized (entries) {
            entries.clear();
        }
        for (LogListener listener : logListeners) {
            listener.onEntriesReset();
        }
    }

    public static LogEntry[] getEntries() {
        synchronized (entries) {
            // Returns a copy, so callers can iterate without holding the lock.
            return entries.toArray(new LogEntry[0]);
        }
    }

    public static String getLogs() {
        StringBuilder logs = new StringBuilder();
        for (LogEntry entry : getEntries()) {
            // Each line starts with the entry's time as a raw millisecond number, not a formatted
            // date.
            logs.append(entry.getTime()).append(' ').append(entry.text).append('\n');
        }
        return logs.toString();
    }
}
