/*
 * Adds only a public update(float) entry point to the inherited graph, forwarding each sample to
 * addValue; drawing and sample storage stay in LinearInView.
 */
package app.pridevex.vpncore.toofanXv2ray.view;

import android.content.Context;
import android.util.AttributeSet;

/** The upload speed graph: a LinearInView that takes its samples through update(float). */
public class LinearOutView extends LinearInView {

    public LinearOutView(Context context) {
        super(context);
    }

    public LinearOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(float value) {
        addValue(value);
    }
}
