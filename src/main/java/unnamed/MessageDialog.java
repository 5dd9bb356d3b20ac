/*
 * Each show builds a fresh alert with OK and Cancel buttons. The button handlers call listener
 * with no null check, so setListener must come before the user answers.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/** A confirm/cancel dialog that reports the user's answer to its listener. */
public class MessageDialog {

    public interface Listener {
        void onNegative();

        void onPositive();
    }

    public final Activity activity;
    public Listener listener;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The dialog stays cancelable, so back or an outside tap closes it without calling either
     * listener method.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onPositive())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onNegative())
                .show();
    }
}
