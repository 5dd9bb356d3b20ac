package unnamed;

import app.pridevex.vpncore.toofanXv2ray.R;

/** Layouts of the app, by the names its code uses. */
public final class LayoutIds {

    private LayoutIds() {
    }
}
