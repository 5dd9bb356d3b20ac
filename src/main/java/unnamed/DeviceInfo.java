/*
 * Joins the platform's manufacturer and model fields with a single space.
 */
package unnamed;

import android.os.Build;

/** The device's maker and model, for the settings' device line. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String get() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
