/*
 * Renders the app's graph views and a check-mark tint helper off screen under Robolectric, then
 * checks the pixels or fields they produce. The progress ring must paint its color only over the
 * share that was set, and the speed and download graphs must draw lines and scale to the largest
 * value. The helper must prefer the AppCompat checkMarkCompat attribute over the platform
 * checkMark.
 */
package app.pridevex.vpncore.toofanXv2ray.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckedTextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.pridevex.vpncore.toofanXv2ray.R;
import unnamed.CheckedTextViewTintHelper;

@RunWith(RobolectricTestRunner.class)
public class GraphViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures and lays out the view at an exact size and runs one second of queued main-looper
     * work. It then draws into a new ARGB bitmap that starts fully transparent, so any nonzero
     * pixel was painted by the view.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean inked(Bitmap bitmap) { // a line was drawn somewhere
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // 0 is fully transparent black, the value every pixel of the new bitmap starts
                // with.
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void progressRingDrawsTheGivenShare() {
        CircleProgressBar ring = new CircleProgressBar(context, Robolectric.buildAttributeSet().build());
        ring.setStrokeWidth(10);
        ring.setColor(0xff0000ff);
        ring.setProgress(50);
        Bitmap bitmap = draw(ring, 100, 100);
        // At 50 on a 100×100 view with a 10 px stroke, the point (95, 50) lies on the ring at the
        // right edge, inside the drawn half, and is painted the set color. The point (5, 50) on
        // the left edge is outside the arc but not blank, so the unfilled track is drawn in
        // another color.
        assertEquals(0xff0000ff, bitmap.getPixel(95, 50));
        assertTrue(bitmap.getPixel(5, 50) != 0xff0000ff && bitmap.getPixel(5, 50) != 0);
    }

    @Test
    public void speedGraphScalesToTheValuesItIsGiven() {
        LinearOutView graph = new LinearOutView(context);
        graph.setScaleMode(1);
        // The first draw gives the view its size before any value arrives.
        draw(graph, 200, 100);
        graph.update(1000f);
        graph.update(50000f);
        Bitmap bitmap = draw(graph, 200, 100);
        assertTrue(inked(bitmap));
        // maxValue follows the largest update, 50000, exactly.
        assertEquals(50000f, graph.maxValue, 0f);
    }

    @Test
    public void downloadGraphDrawsASteadyInput() {
        LinearInView graph = new LinearInView(context);
        graph.setScaleMode(1);
        draw(graph, 200, 100);
        graph.addValue(0f); // the same as the flat fill it starts with
        Bitmap bitmap = draw(graph, 200, 100);
        assertTrue(inked(bitmap));
    }

    @Test
    public void checkMarkTakesTheCompatAttributeBeforeThePlatformOne() {
        CheckedTextView view = new CheckedTextView(context);
        // Both attributes name drawables, and the compat one, ic_apply_on, must be the one loaded.
        new CheckedTextViewTintHelper(view).loadFromAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.checkMark, "@drawable/ic_apply_off")
                .addAttribute(androidx.appcompat.R.attr.checkMarkCompat, "@drawable/ic_apply_on").build(), 0);
        assertEquals(R.drawable.ic_apply_on, Shadows.shadowOf(view.getCheckMarkDrawable()).getCreatedFromResId());
    }
}
