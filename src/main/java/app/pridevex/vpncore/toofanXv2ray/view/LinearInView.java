/*
 * Keeps a fixed-length queue of recent floats and draws them as a smoothed line graph, a filled
 * area, or both, animating each change. addValue copies the queue before and after adding into
 * previousValues and currentValues, dropping the oldest value when full. A 0 to 1 ValueAnimator
 * then sets animFraction, so buildPath draws each point between its old and new value. Scale mode
 * 0 keeps a fixed min and max and rejects values outside them, while mode 1 recomputes the range
 * from both copies on every add. Bounds and step sizes come from onSizeChanged through
 * updateBounds and recalcScale.
 */
package app.pridevex.vpncore.toofanXv2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.StringDecoder;
import unnamed.StyleableAttrs;

/**
 * View that will plot values inserted in the view. It will use the previous values
 * and the new values to animate the transitions between the values.
 */
public class LinearInView extends View {

    /**
     * buildPath reads previousValues at the same indexes; the lists match in length because the
     * queue is filled to maxValues on reset and addValue keeps that length.
     */
    public List currentValues;

    public List previousValues;

    // Maximum number of values the view will store before it has to discard old ones.
    public int maxValues = 10;

    // Color of the default paint for the line.
    public int lineColor = 0xff78c257;

    // Width of the line
    public int lineWidth = (int) dpToPx(3);

    public Paint linePaint;

    // Color of the fill under the line.
    public int fillColor = 0x8078c257;

    public Paint fillPaint;

    // Duration of the animation when switching to a new value.
    public int duration = 200;

    /**
     * 1 means the drawn points sit fully on currentValues, so the first draw shows the current
     * values with no transition.
     */
    public float animFraction = 1.0f;

    public RectF bounds;

    /**
     * Horizontal pixels between adjacent points.
     */
    public float stepX = 0;

    /**
     * Vertical pixels per unit of value.
     */
    public float scaleY = 0;

    /**
     * Ordered oldest first; addValue polls from the head and adds at the tail.
     */
    public Queue values;

    public float minValue = 0;

    public float maxValue = 1f;

    /**
     * 0 keeps minValue and maxValue fixed; 1 derives them from the data on each add.
     */
    public int scaleMode = 0;

    /**
     * 0 draws the line only, 1 the fill only, 2 both.
     */
    public int drawMode = 0;

    public LinearInView(Context context) {
        super(context);
        init();
    }

    public LinearInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    /**
     * Static setter called by the animation's update listener.
     */
    public static void setAnimFraction(LinearInView thiz, float fraction) {
        thiz.animFraction = fraction;
    }

    public void addValue(float newVal) {
        if (scaleMode == 0) {
            // With min 0 and max 1, addValue(1.5) throws before the queue changes.
            if (newVal < minValue || newVal > maxValue) {
                throw new IllegalArgumentException(StringDecoder.decode("", ""));
            }
        }

        // The snapshot is taken before the change so the animation starts from the old curve; when
        // full, point i moves from old value i to the value that was at i+1, so the curve reshapes
        // in place instead of scrolling.
        previousValues = snapshot();
        if (values.size() == maxValues) {
            values.poll();
        }
        values.add(newVal);
        currentValues = snapshot();

        // Only auto mode rescales; in fixed mode the range never changes here.
        if (scaleMode == 1) {
            recalcScale();
        }

        animateTransition();
    }

    /**
     * Build a path according to the current values.
     *
     * @param renderFill when set to true, the path will be closed like
     *                   a graph, so one can fill it. When set to false,
     *                   the path will end at the end of the data.
     * @return path we built
     */
    public final Path buildPath(boolean renderFill) {
        // The fill is closed half a line width below the bottom so it reaches under the stroke.
        final int padding = lineWidth / 2;
        Path path = new Path();
        float prevY = 0, prevX = 0;
        if (renderFill) {
            prevY = bounds.bottom + padding;
            prevX = bounds.left;
            path.moveTo(bounds.left, bounds.bottom + padding);
        }
        for (int i = 0; i < currentValues.size(); i++) {
            final float valPrev = (float) previousValues.get(i);
            final float valNext = (float) currentValues.get(i);
            // Interpolates between snapshots; previous 0.2, next 0.6 and fraction 0.5 give 0.4.
            final float currVal = ((valNext - valPrev) * animFraction) + valPrev;
            final float x = stepX * i + bounds.left;
            // Screen y grows downward, so larger values sit higher; bottom 100, min 0, scaleY 80
            // and value 0.5 give y = 60.
            final float y = bounds.bottom - ((currVal - minValue) * scaleY);
            if (i == 0) {
                if (renderFill) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                }
            } else {
                // Both control points sit halfway across, one at the previous height and one at
                // the new one, giving flat tangents at every point and an S-shaped curve.
                float controlX = prevX + (0.5f * (x - prevX));
                path.cubicTo(controlX, prevY, controlX, y, x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (renderFill) {
            path.lineTo(bounds.right, bounds.bottom + padding);
        }
        return path;
    }

    public final void updateBounds(int w, int h) {
        // Leaves room inside the padding so the thick stroke is not clipped at the edges.
        bounds = new RectF(
                getPaddingLeft() + lineWidth * 2,
                getPaddingTop() + lineWidth * 2,
                w - getPaddingRight() - lineWidth,
                h - getPaddingBottom() - lineWidth
        );
    }

    public final void recalcScale() {
        // Before the first layout there are no bounds; onSizeChanged calls this again once they
        // exist.
        if (bounds == null) {
            scaleY = 0;
            stepX = 0;
            return;
        }
        if (scaleMode == 1) {
            for (int i = 0; i < currentValues.size(); i++) {
                final float valPrev = (float) previousValues.get(i);
                final float valNext = (float) currentValues.get(i);
                if (i == 0) {
                    // The first pair seeds the range, then later pairs widen it.
                    minValue = Math.min(valNext, valPrev);
                    maxValue = Math.max(valNext, valPrev);
                } else {
                    minValue = Math.min(minValue, valNext);
                    maxValue = Math.max(maxValue, valNext);
                    minValue = Math.min(minValue, valPrev);
                    maxValue = Math.max(maxValue, valPrev);
                }
            }
        }
        // Divides by maxValues - 1 so the first point sits at the left edge and the last at the
        // right; width 90 with 10 values gives 10 px, and the minimum of 3 values rules out
        // division by zero.
        stepX = bounds.width() / (maxValues - 1);
        // Equal min and max give scale 0, which puts every point on the bottom line instead of
        // dividing by zero.
        scaleY = maxValue > minValue ? bounds.height() / (maxValue - minValue) : 0;
    }

    public void reset() {
        resetValues();
        invalidate();
    }
    
    /**
     * Copies into a new list, so later queue changes do not alter a snapshot already taken.
     */
    public final List snapshot() {
        return new ArrayList(values);
    }

    public final void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, StyleableAttrs.linearInView, 0, 0
        );
        scaleMode = a.getInteger(StyleableAttrs.linearInViewScaleMode, scaleMode);
        lineColor = a.getColor(StyleableAttrs.linearInViewLineColor, lineColor);
        fillColor = a.getColor(StyleableAttrs.linearInViewFillColor, fillColor);
        lineWidth = a.getDimensionPixelSize(StyleableAttrs.linearInViewLineWidth, lineWidth);
        drawMode = a.getInteger(StyleableAttrs.linearInViewDrawMode, drawMode);
        if (scaleMode == 0) {
            // Only fixed mode reads a range from XML; auto mode derives it from the data.
            minValue = a.getFloat(StyleableAttrs.linearInViewMinValue, 0);
            maxValue = a.getFloat(StyleableAttrs.linearInViewMaxValue, 1);
        }
        // Defaults to 3 values in the layout editor and 10 otherwise.
        maxValues = a.getInteger(StyleableAttrs.linearInViewMaxValues, isInEditMode() ? 3 : 10);
        duration = a.getInteger(StyleableAttrs.linearInViewDuration, 200);
        // Fewer than 3 values are rejected, the same rule setMaximumNumberOfValues applies.
        if (maxValues < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        a.recycle();
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Zigzags min, max, min... to give a visible preview in the layout editor.
     */
    public final void fillAlternating() {
        values = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < maxValues; i++) {
            if (i % 2 == 0) {
                values.add(minValue);
            } else {
                values.add(maxValue);
            }
        }
    }

    /**
     * Flat at minValue, so a new graph starts on its bottom line.
     */
    public final void fillFlat() {
        values = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < maxValues; i++) {
            values.add(minValue);
        }
    }

    public final void resetValues() {
        if (isInEditMode()) {
            fillAlternating();
        } else {
            fillFlat();
        }
        // Both snapshots are equal, so no transition shows until the next addValue.
        previousValues = snapshot();
        currentValues = snapshot();
    }

    public final void initPaints() {
        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        // Round caps are applied only in line-only mode.
        if (drawMode == 0) {
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        }
        linePaint.setStrokeWidth(lineWidth);

        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Runs after readAttributes in the attribute constructor, so the paints and queue use the XML
     * colours, width and count.
     */
    public final void init() {
        initPaints();
        resetValues();
    }

    public final void animateTransition() {
        // Runs 0 to 1 linearly over duration milliseconds, redrawing on each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
               LinearInView.setAnimFraction(LinearInView.this, ((float) valueAnimator.getAnimatedValue()));
                invalidate();
            }
        });
        animator.setDuration(this.duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Draws the fill first so the line stays on top in mode 2.
        if (!values.isEmpty()) {
            if (drawMode == 1 || drawMode == 2) {
                canvas.drawPath(buildPath(true), fillPaint);
            }
            if (drawMode == 0 || drawMode == 2) {
                canvas.drawPath(buildPath(false), linePaint);
            }
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // The bounds depend on the view size, so steps and scale are recomputed whenever it
        // changes.
        updateBounds(w, h);
        recalcScale();
    }

    public void setMaxValue(final float maximumValue) {
        this.maxValue = maximumValue;
        recalcScale();
        // Resetting refills every slot with minValue and discards earlier data; the same holds for
        // the setters below.
        resetValues();
    }

    public void setMaximumNumberOfValues(final int maxNumberOfValues) {
        // A graph needs at least 3 points, which also keeps the divisor in recalcScale above zero.
        if (maxNumberOfValues < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        this.maxValues = maxNumberOfValues;
        recalcScale();
        resetValues();
    }

    public void setMinValue(final float minimumValue) {
        this.minValue = minimumValue;
        recalcScale();
        resetValues();
    }

    public void setScaleMode(final int scaleMode) {
        // Switching modes rescales at once and restarts the history.
        this.scaleMode = scaleMode;
        recalcScale();
        resetValues();
    }
}
