/*
 * Draws a ring of two 90-degree arcs set 180 degrees apart. A ValueAnimator sweeps angle from 0 to
 * 360 once a second, forever and at constant speed. Each tick stores the angle and invalidates,
 * and onDraw paints from it. start and stop toggle started, which onDraw checks, so a stopped view
 * draws nothing.
 */
package app.pridevex.vpncore.toofanXv2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A loading ring: two arcs that turn while it is started, in the colour it is given. */
public class RotateLoading extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    public float angle = 0f;
    public boolean started = false;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 6 dp in pixels, so a density-3 screen gets 18 px.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        animator.start();
    }

    public void stop() {
        started = false;
        // Cancelling leaves angle where it was. invalidate is needed because no further tick will
        // redraw the view, and the next draw clears the arcs. The view stays visible, though
        // blank.
        animator.cancel();
        invalidate();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return started;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        // The inset is the full stroke width, so the stroke, half of which lies outside the arc's
        // path, stays inside the view. A 100 px view with an 18 px stroke draws within 18 to 82.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Angles run clockwise from the 3 o'clock position, so the second arc starts opposite the
        // first.
        canvas.drawArc(bounds, angle, 90f, false, paint);
        canvas.drawArc(bounds, angle + 180f, 90f, false, paint);
    }
}
