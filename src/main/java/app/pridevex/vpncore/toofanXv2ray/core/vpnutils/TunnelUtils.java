/*
 * Holds one static method that does nothing and a private constructor, so it can be called at any
 * time.
 */
package app.pridevex.vpncore.toofanXv2ray.core.vpnutils;

/** The tunnel's server rotation: no rotating or random server choice is kept in this tree, so there is none to restart. */
public final class TunnelUtils {
    private TunnelUtils() {
    }

    public static void restartRotateAndRandom() {
    }
}
