/*
 * Copies animation resource ids into constants; the class holds no state and cannot be
 * instantiated.
 */
package unnamed;

import app.pridevex.vpncore.toofanXv2ray.R;

/** Animations of the app, by the names its code uses. */
public final class AnimIds {
    public static final int blink = R.anim.blink;
    public static final int loading = R.anim.loading;

    private AnimIds() {
    }
}
