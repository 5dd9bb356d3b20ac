/*
 * Gathers the styleable attribute arrays and their index constants for three views:
 * CheckedTextView from AppCompat's R, and CircleProgressBar and LinearInView from the app's R.
 * Code reading a view's XML attributes obtains a TypedArray with one of the int[] arrays, then
 * indexes it with the matching int constants.
 */
package unnamed;

import app.pridevex.vpncore.toofanXv2ray.R;

/** Styleable attributes of the custom views of the app, by the names its code uses. */
public final class StyleableAttrs {
    /**
     * These come from androidx.appcompat.R, not the app's R. checkMark is the index of the
     * platform android:checkMark attribute, while checkMarkCompat, checkMarkTint and
     * checkMarkTintMode index AppCompat's own attributes in the same array.
     */
    public static final int[] CheckedTextView = androidx.appcompat.R.styleable.CheckedTextView;
    public static final int checkMark = androidx.appcompat.R.styleable.CheckedTextView_android_checkMark;
    public static final int checkMarkCompat = androidx.appcompat.R.styleable.CheckedTextView_checkMarkCompat;
    public static final int checkMarkTint = androidx.appcompat.R.styleable.CheckedTextView_checkMarkTint;
    public static final int checkMarkTintMode = androidx.appcompat.R.styleable.CheckedTextView_checkMarkTintMode;
    /**
     * An array and its indices are used as a pair. An index of one styleable read against
     * another's TypedArray yields a different attribute or none.
     */
    public static final int[] circleProgressBar = R.styleable.CircleProgressBar;
    public static final int circleProgressBarColor = R.styleable.CircleProgressBar_circleProgressBarColor;
    public static final int circleProgressBarMax = R.styleable.CircleProgressBar_circleProgressBarMax;
    public static final int circleProgressBarMin = R.styleable.CircleProgressBar_circleProgressBarMin;
    public static final int circleProgressBarProgress = R.styleable.CircleProgressBar_circleProgressBarProgress;
    public static final int circleProgressBarStrokeWidth = R.styleable.CircleProgressBar_circleProgressBarStrokeWidth;
    /**
     * linearInViewMaxValue and linearInViewMaxValues are two separate attributes that differ only
     * by the final s.
     */
    public static final int[] linearInView = R.styleable.LinearInView;
    public static final int linearInViewDrawMode = R.styleable.LinearInView_linearInViewDrawMode;
    public static final int linearInViewDuration = R.styleable.LinearInView_linearInViewDuration;
    public static final int linearInViewFillColor = R.styleable.LinearInView_linearInViewFillColor;
    public static final int linearInViewLineColor = R.styleable.LinearInView_linearInViewLineColor;
    public static final int linearInViewLineWidth = R.styleable.LinearInView_linearInViewLineWidth;
    public static final int linearInViewMaxValue = R.styleable.LinearInView_linearInViewMaxValue;
    public static final int linearInViewMaxValues = R.styleable.LinearInView_linearInViewMaxValues;
    public static final int linearInViewMinValue = R.styleable.LinearInView_linearInViewMinValue;
    public static final int linearInViewScaleMode = R.styleable.LinearInView_linearInViewScaleMode;

    /**
     * The private constructor keeps this a holder of constants only.
     */
    private StyleableAttrs() {
    }
}
