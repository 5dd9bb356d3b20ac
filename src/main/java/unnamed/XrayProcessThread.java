/*
 * Runs a native binary from the app's native library directory as a child process, with a command
 * line built from values in VpnSettings. Two StreamGobbler threads drain stdout and stderr into
 * onOutputLine. onOutputLine forwards matching lines to reportLine, which masks the two stored
 * secret values before logging. A marker line can also start PrideVexService with an action.
 * interrupt destroys the process and kills it by binary path; I/O or interruption failures in run
 * trigger callback.onFailure.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class XrayProcessThread extends Thread implements StringConstants {


    public interface Callback {
        void onFailure();
    }

    public static final String LOG_TAG = StringDecoder.decode("", "");
    public final Context context;
    public final VpnSettings prefs;
    public final Callback callback;
    public Process process;
    public File binaryFile;

    public XrayProcessThread(Context context, Callback callback) {
        this.context = context;
        // Settings come from the shared instance for this context.
        this.prefs = VpnSettings.getInstance(context);
        this.callback = Objects.requireNonNull(callback);
    }

    private void reportLine(String line) {
        // Nothing is logged unless the network is available and logging is enabled.
        if (AppUtils.isNetworkAvailable(this.context) && Logger.isEnabled()) {
            // Mask sensitive values before the line is logged.
            if (line.contains(this.prefs.getValueForKey(SECRET_ARG_KEY)) ||
                    line.contains(this.prefs.getValueForKey(SECOND_SECRET_ARG_KEY))) {
                // Each occurrence of a stored value is replaced with the placeholder that
                // AppUtils2.repeatPlaceholder builds from it.
                line = line.replace(this.prefs.getValueForKey(SECRET_ARG_KEY),
                        AppUtils2.repeatPlaceholder(this.prefs.getValueForKey(SECRET_ARG_KEY)));
                line = line.replace(this.prefs.getValueForKey(SECOND_SECRET_ARG_KEY),
                        AppUtils2.repeatPlaceholder(this.prefs.getValueForKey(SECOND_SECRET_ARG_KEY))).trim();
            }
            // Lines containing this marker are dropped after masking.
            if (line.contains(StringDecoder.decode("", ""))) {
                return;
            }
            if (AppUtils.isNetworkAvailable(context) && !line.contains(StringDecoder.decode("", ""))) {
                Logger.log(line);
            }
        }
    }

    private void onOutputLine(String line) {
        // Only lines that contain the first marker and lack the second are reported.
        if (line.contains(StringDecoder.decode("", "")) && !line.contains(StringDecoder.decode("", ""))) {
            reportLine(line);
        }

        if (line.contains(StringDecoder.decode("", ""))) {
            // Acts only when the plain argument is empty and logging is enabled.
            if (this.prefs.getValueForKey(PLAIN_ARG_KEY).isEmpty() && Logger.isEnabled()) {
                reportLine(StringDecoder.decode("", ""));
                context.startService(new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")));
            }
        }
    }

    @Override
    public void interrupt() {
        // Each cleanup step has its own try, so a failure in one still runs the other; nulling the
        // fields makes a repeated interrupt skip both steps.
        try {
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (binaryFile != null) {
                VpnUtils.killProcess(binaryFile);
                binaryFile = null;
            }
        } catch (Exception ignored) {
        }

        // Sets the interrupt flag, which makes a waitFor in progress throw InterruptedException.
        super.interrupt();
    }

    @Override
    public final void run() {
        try {
            String assetPath = context.getApplicationInfo().nativeLibraryDir;
            binaryFile = new File(assetPath, StringDecoder.decode("", ""));
            String binaryExec = binaryFile.getCanonicalPath();

            // Runtime.exec(String) splits the command on whitespace, so a stored value containing
            // spaces becomes several arguments.
            String cmd = binaryExec + StringDecoder.decode("", "") + prefs.getValueForKey(SECRET_ARG_KEY) + StringDecoder.decode("", "") + StringDecoder.decode("", "") + prefs.getValueForKey(PLAIN_ARG_KEY) + " " + prefs.getValueForKey(SECOND_SECRET_ARG_KEY) + " " + StringDecoder.decode("", "");

            process = Runtime.getRuntime().exec(cmd);

            // Both streams share one listener, so their lines may interleave.
            StreamGobbler.OnLineListener onLineListener = lines -> onOutputLine(lines);
            Thread processOutput = new StreamGobbler(process.getInputStream(), onLineListener);
            Thread processError = new StreamGobbler(process.getErrorStream(), onLineListener);
            // Both pipes are drained concurrently, so the process does not stall on a full output
            // buffer.
            processOutput.start();
            processError.start();

            process.waitFor();

        } catch (IOException | InterruptedException e) {
            // Kills the process, logs the message, then notifies the callback.
            interrupt();
            reportLine(StringDecoder.decode("", "") + e.getMessage());
            this.callback.onFailure();
        } catch (Exception e) {
            // Other exceptions are only logged; the callback is not notified.
            Logger.logError(StringDecoder.decode("", "") + e.getMessage());
        }
    }
}
