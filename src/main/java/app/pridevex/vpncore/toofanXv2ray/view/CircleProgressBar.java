/*
 * Custom view that draws a ring: a full circle in the chosen colour at 30% of its alpha, then an
 * arc in the full colour that starts at the top and sweeps progress/max of 360 degrees. XML
 * attributes set the stroke width, progress, colour, min and max, and the setters update the
 * paints and redraw. The view measures itself as a square of its smaller side and insets the oval
 * by half the stroke so the stroke stays inside the view. The two animated methods move a float
 * property through ObjectAnimator with a decelerating curve.
 */
package app.pridevex.vpncore.toofanXv2ray.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.StringDecoder;
import unnamed.StyleableAttrs;

public class CircleProgressBar extends View {

    public Paint backgroundPaint;

    public Paint progressPaint;

    public RectF oval;

    public float strokeWidth = 4f;

    public float progress = 0;

    public int min = 0;

    public int max = 100;

    /**
     * Canvas angles start at 3 o'clock and run clockwise, so -90 starts the arc at 12 o'clock.
     */
    public int startAngle = -90;

    public int color = Color.DKGRAY;

    public CircleProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Scales only the alpha and keeps the RGB channels; an opaque colour (alpha 255) at ratio 0.3
     * gets alpha round(76.5) = 77.
     */
    public int withAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    public final void init(final Context context, final AttributeSet attrs) {

        oval = new RectF();

        // Reads the styled attributes, falling back to the field defaults; the finally block
        // recycles the TypedArray even if a read throws.
        final TypedArray theme = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.circleProgressBar, 0, 0);
        try {
            strokeWidth = theme.getDimension(StyleableAttrs.circleProgressBarStrokeWidth, strokeWidth);
            progress = theme.getFloat(StyleableAttrs.circleProgressBarProgress, progress);
            color = theme.getInt(StyleableAttrs.circleProgressBarColor, color);
            min = theme.getInt(StyleableAttrs.circleProgressBarMin, min);
            max = theme.getInt(StyleableAttrs.circleProgressBarMax, max);

        } finally {
            theme.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(withAlpha(color, 0.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps give the progress arc rounded ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(oval, backgroundPaint);
        // For example progress 25 with max 100 sweeps 90 degrees, a quarter ring clockwise from
        // the top.
        final float sweepAngle = progress * 360 / max;
        canvas.drawArc(oval, startAngle, sweepAngle, false, progressPaint);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // Takes the smaller side so the ring stays circular in a non-square slot.
        final int size = Math.min(viewHeight, viewWidth);

        setMeasuredDimension(size, size);
        // Insets by half the stroke because a stroke is centred on the path; with size 200 and
        // stroke 4 the oval spans 2 to 198.
        oval.set(0f + strokeWidth / 2, 0f + strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2);
    }

    public void setColor(final int color) {
        this.color = color;
        backgroundPaint.setColor(withAlpha(color, 0.3f));
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public void setMax(final int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(final int min) {
        this.min = min;
        invalidate();
    }

    public void animateProgress(float newProgress, int duration) {
        // ObjectAnimator calls the view's setter for the named property on each frame, easing from
        // the current value to newProgress over duration milliseconds.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), newProgress);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    public void setProgress(final float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStrokeWidth(final float strokeWidth) {
        this.strokeWidth = strokeWidth;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        // The oval's inset depends on the stroke width and is recomputed only in onMeasure, so a
        // new layout pass is requested.
        requestLayout();
    }

    public void setProgressWithAnimation(float newProgress) {
        // Same as animateProgress with a fixed 1500 ms duration.
        int duration = 1500;
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), newProgress);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

}
