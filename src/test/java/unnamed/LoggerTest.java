/*
 * Exercises Logger's static listener registries: connection listeners receive every state change,
 * log listeners receive entries unless logging is paused, and clear() empties the entries and
 * tells the listeners. Because Logger is static, tearDown unregisters both listeners and resets
 * the state and entries for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class LoggerTest {
    private final List<ConnectionState> states = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    /**
     * Keeps only the ConnectionState argument of each call.
     */
    private final Logger.ConnectionListener connection = (state, message, resId, connectionState) -> states.add(connectionState);
    private final Logger.LogListener log = new Logger.LogListener() {
        @Override
        public void onNewEntry(LogEntry entry) {
            lines.add(entry.text);
        }

        @Override
        public void onEntriesReset() {
            lines.add("reset");
        }
    };

    @After
    public void tearDown() {
        Logger.unregisterConnectionListener(connection);
        Logger.logListeners.remove(log);
        Logger.warn("", "");
        Logger.clear();
    }

    @Test
    public void stateChangesReachListenersAndSetTheConnection() {
        Logger.registerConnectionListener(connection);
        Logger.warn("CONNECTING", "starting");
        Logger.warn("CONNECTED", "up");
        assertTrue(Logger.isConnected());
        assertTrue(Logger.isVpnActive());
        Logger.warn("", "stopped");
        assertFalse(Logger.isConnected());
        // Registering delivers the current state at once (DISCONNECTED) before the three warn
        // calls, and a blank state name maps back to DISCONNECTED.
        assertEquals(List.of(ConnectionState.DISCONNECTED, ConnectionState.CONNECTING, ConnectionState.CONNECTED,
                ConnectionState.DISCONNECTED), states);
        Logger.unregisterConnectionListener(connection);
        Logger.warn("CONNECTED", "again");
        // Once unregistered, the listener misses the later CONNECTED, so the list keeps its four
        // states.
        assertEquals(4, states.size());
    }

    @Test
    public void logLinesReachListenersUntilPausedAndClearResets() {
        Logger.addListener(log);
        Logger.log("one");
        // pause() toggles: the first call stops logging, so "hidden" is neither stored nor sent,
        // and the second call resumes it.
        Logger.pause();
        Logger.log("hidden");
        Logger.pause();
        Logger.info("two");
        // Only "one" and "two" were stored.
        assertEquals(2, Logger.getEntries().length);
        Logger.clear();
        assertEquals(List.of("one", "two", "reset"), lines);
        assertEquals(0, Logger.getEntries().length);
    }
}
