/*
 * Logger.stateOf maps its text states onto these four values; any text it does not recognise
 * counts as CONNECTING.
 */
package unnamed;

/** The state of the VPN connection, as the status hub (Logger) reports it. */
public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
    WAITING
}
