/*
 * Gives the app's colour resource ids under the plain names that the rest of the code reads. Each
 * field is set from the generated R.color class, and the class holds nothing but these constants.
 */
package unnamed;

import app.pridevex.vpncore.toofanXv2ray.R;

/** Colours of the app, by the names its code uses. */
public final class ResourceIds {
    /**
     * Each field holds the id of the colour resource with the same spelling. Renaming a colour
     * resource breaks the build here, so the field must be renamed with it.
     */
    public static final int accentDay = R.color.accentDay;
    public static final int accentNight = R.color.accentNight;
    public static final int background_night = R.color.background_night;
    public static final int colorDark = R.color.colorDark;
    public static final int colorHigh = R.color.colorHigh;
    public static final int colorLight = R.color.colorLight;
    public static final int colorLow = R.color.colorLow;
    public static final int colorMedium = R.color.colorMedium;
    public static final int connectedColor = R.color.connectedColor;
    public static final int connectingColor = R.color.connectingColor;
    public static final int defaultColor = R.color.defaultColor;
    public static final int disconnectedColor = R.color.disconnectedColor;
    public static final int handleDark = R.color.handleDark;
    public static final int handleLight = R.color.handleLight;
    public static final int inactive_text = R.color.inactive_text;
    public static final int sheetDark = R.color.sheetDark;
    public static final int sheetLight = R.color.sheetLight;
    public static final int sizeDay = R.color.sizeDay;
    public static final int sizeNight = R.color.sizeNight;
    public static final int statusDay = R.color.statusDay;
    public static final int statusNight = R.color.statusNight;
    public static final int waitingColor = R.color.waitingColor;

    /**
     * The private constructor keeps callers to the static ids; nothing creates an instance.
     */
    private ResourceIds() {
    }
}
