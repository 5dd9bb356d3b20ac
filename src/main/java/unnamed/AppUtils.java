/*
 * Holds one application context in a static field, set by the constructor that the app calls at
 * startup. showMessage and the header getters read that field, so they need the constructor to
 * have run first. The log helpers join tag and message with a space and pass the result to Logger.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

/** App-wide helpers: the log, messages to the user, the device id and the network state. */
public class AppUtils {
    public static Context context;

    public AppUtils(Context context) {
        // The application context is stored rather than the caller's, so the static field does not
        // hold on to an activity.
        AppUtils.context = context.getApplicationContext();
    }

    public static void log(String tag, String message) {
        Logger.log(tag + " " + message);
    }

    public static void logError(String tag, String message) {
        Logger.logError(tag + " " + message);
    }

    public static void showMessage(String title, String message) {
        // Posting to the main looper lets any thread call this; the toast shows title and message
        // joined by a space.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, title + " " + message, Toast.LENGTH_LONG).show());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkEnvironment() {
        return !Debug.isDebuggerConnected();
    }

    public static String getHeaderTitle() {
        return context.getString(StringIds.headerTitle);
    }

    public static String getHeaderSubtitle() {
        return context.getString(StringIds.headerSubtitle);
    }
}
