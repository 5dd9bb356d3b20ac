/*
 * Redraws two text views from stored preferences when a message dialog closes, whatever button
 * closed it. advanceSettings creates one in showPrefDialog and passes in the two labels it filled
 * in onCreate. The labels then show whatever those preferences hold after the dialog.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import android.widget.TextView;

import unnamed.MessageDialog;
import unnamed.StringDecoder;

public class PrefTextRefresher implements MessageDialog.Listener {
    public final advanceSettings owner;
    public final TextView textQuery;
    public final TextView textMode;

    public PrefTextRefresher(advanceSettings activity, TextView queryMode, TextView mode) {
        owner = activity;
        textQuery = queryMode;
        textMode = mode;
    }

    @Override
    public void onNegative() {
        // Both callbacks run the same two preference lookups, so cancelling redraws the labels
        // just as confirming does. Each text is a decoded prefix followed by the stored string, or
        // its decoded default when nothing is stored.
        textQuery.setText(StringDecoder.decode("","")+owner.getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
        textMode.setText(StringDecoder.decode("","")+owner.getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
    }

    @Override
    public void onPositive() {
        textQuery.setText(StringDecoder.decode("","")+owner.getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
        textMode.setText(StringDecoder.decode("","")+owner.getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
    }
}
