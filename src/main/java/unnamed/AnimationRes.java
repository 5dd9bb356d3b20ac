/*
 * Copies style resource ids into constants with the same names, so code refers to them here
 * instead of through R. The private constructor keeps the class from being instantiated.
 */
package unnamed;

import app.pridevex.vpncore.toofanXv2ray.R;

/** Styles and themes (dialog animations, dialog and activity themes) of the app, by the names its code uses. */
public final class AnimationRes {
    public static final int DialogAnimationFadeInFadeOut = R.style.DialogAnimationFadeInFadeOut;
    public static final int DialogAnimations = R.style.DialogAnimations;
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int dialog_animation = R.style.dialog_animation;
    /**
     * The icon styles and themes come in day and night pairs.
     */
    public static final int iconDay = R.style.iconDay;
    public static final int iconNight = R.style.iconNight;
    public static final int largeIconDay = R.style.largeIconDay;
    public static final int largeIconNight = R.style.largeIconNight;
    public static final int theme_day = R.style.theme_day;
    public static final int theme_night = R.style.theme_night;

    private AnimationRes() {
    }
}
