/*
 * The main VPN screen binds its views, applies theme colours, and starts or stops the tunnel
 * through the base class and PrideVexService. Logger callbacks (onConnectionState,
 * onTrafficUpdate) update the static connected flag, the byte totals and the views. While the VPN
 * is active, a self-reposting statusUpdater refreshes uptime, device count and traffic once per
 * second. Callbacks from ConfigFetcher, RemoteFetcher and ProxyClient write remote settings into
 * SharedPreferences, then re-run reLoad_Configs, updateServerDisplay and updateNetworkDisplay. The
 * flags fetchInProgress, fetchingConfig, configLoading, busy and connecting stop the delayed
 * Handler chains from starting the same work twice, and onCreate must run bindViews before any
 * view field is used.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import app.pridevex.vpncore.toofanXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.toofanXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.toofanXv2ray.view.LinearInView;
import app.pridevex.vpncore.toofanXv2ray.view.LinearOutView;
import app.pridevex.vpncore.toofanXv2ray.view.RotateLoading;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.AnimationRes;
import unnamed.StringDecoder;
import unnamed.StringConstants;
import unnamed.AppUtils;
import androidx.core.content.ContextCompat;
import unnamed.ProxyClient;
import unnamed.ResourceIds;
import unnamed.VpnSettings;
import unnamed.ViewIds;
import unnamed.LogAdapter;
import unnamed.LayoutIds;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.AdapterView;
import androidx.recyclerview.widget.LinearLayoutManager;
import unnamed.ConnectionState;
import unnamed.DeviceInfo;
import unnamed.DrawableIds;
import unnamed.AssetListAdapter;
import unnamed.StringIds;
import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.PowerManager;
import java.io.IOException;
import java.io.InputStream;
import unnamed.ConfigFetcher;
import unnamed.ConfigFetcher2;
import unnamed.Logger;
import android.app.Dialog;
import android.content.SharedPreferences;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import unnamed.AppUtils2;
import unnamed.CipherUtils;
import unnamed.ProfileWriter;
import unnamed.RemoteFetcher;
import android.content.pm.PackageManager;
import android.os.Environment;
import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import app.pridevex.vpncore.toofanXv2ray.service.OpenVPNService;
import app.pridevex.vpncore.toofanXv2ray.utils.dnsUtil.dnsActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.belvetec.ang.util.PrideVexAppManager;
import com.belvetec.ang.util.SpeedtestUtil;
import net.openvpn.openvpn.OpenVPNPrefs;
import unnamed.AppUtils2;
import android.app.ActivityManager;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import androidx.appcompat.widget.PopupMenu;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.adapter.ConfigSpinnerAdapter;
import unnamed.AnimIds;
import unnamed.Encoder;
import android.net.VpnService;
import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.TunnelUtils;
import unnamed.StatusPoller;
import unnamed.AppUtils2;
import unnamed.TrafficMonitor;
import android.content.Context;

/**
 * The activity is its own navigation, colour-chooser, Logger connection and service listener and
 * click listener, so it passes itself to NavigationView, ColorChooserFragment callbacks,
 * Logger.register* and several setOnClickListener calls instead of creating separate listener
 * objects.
 */
@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.ConnectionListener, StringConstants, Logger.ServiceListener, View.OnClickListener {
    /**
     * Written only by applyState, which sets it true for ConnectionState.CONNECTED and false for
     * every other state; being static, isConnected() and the status loop read it without an
     * instance, and many branches (theme colours, progress bar, fetch requests) switch on it.
     */
    public static boolean connected = false;
    /**
     * Running upload total for tunnel types whose traffic comes from getUpDateBytes deltas;
     * updateConnectionStats adds each tick's delta, while connectVpn and resetTrafficCounters put
     * it back to 0.
     */
    public static long bytesOut = 0L;
    /**
     * Running download total, kept alongside bytesOut and reset together with it.
     */
    public static long bytesIn = 0L;
    public ImageView expandArrow;
    /**
     * Loaded in onCreate from AnimIds.loading; the null checks in updateConnectButton and resetUi
     * cover calls made before onCreate reaches that line.
     */
    public Animation loadingAnimation;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public CheckBox checkBox;
    public RelativeLayout contentLayout;
    /**
     * Colour picked in the ColorChooserFragment; onColorSelection only previews it, and it is
     * written to the config only when onFragmentDone receives the matching tag.
     */
    public int chosenColor;
    public TextView ipText;
    public TextView lastUpdateText;
    public TextView latencyText;
    public RotateLoading loadingView;
    public Button connectButton;
    public TextView serverText;
    public LinearLayout leftPanel;
    public TextView bytesInText;
    public TextView bytesOutText;
    public TextView statusText;
    public TextView detailText;
    public LinearLayout advancedLayout;
    public TextView connectionInfoText;
    public TextView descriptionText;
    public TextView connectionStatusText;
    public TextView infoText;
    public TextView timeText;
    public LogAdapter adapter;
    public Handler uiHandler;
    public ImageView logoImage;
    // ----------- UI/View Fields -----------
    public AlertDialog dialog;
    public LinearInView downloadGraph;
    public CircleProgressBar progressBar;
    public LinearOutView outView;
    public Switch toggleSwitch;
    /**
     * Created in onCreate from the application's default preferences; startConnection and the
     * first-run importJsonConfig read connection options through it rather than through getPref.
     */
    public PrefUtil prefUtil;
    /**
     * Behaviour of the main bottom sheet; its expanded or collapsed state drives the back handler
     * and the rotation of logoImage.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public EditText inputField;
    public EditText inputField2;
    /**
     * Behaviour of the log sheet, which starts hidden, is expanded by startLoadingAnimation and
     * hidden again by collapseArrow.
     */
    public BottomSheetBehavior logSheetBehavior;
    public Spinner protocolSpinner;
    public Spinner modeSpinner;
    public RadioGroup modeGroup;
    public RadioGroup providerGroup;
    /**
     * The one delayed runGuardedRefresh queued on mainHandler; scheduleStatusRefresh removes the
     * previous one before posting, and resetPendingState removes it, so at most one stays queued.
     */
    public Runnable pendingRunnable;
    public RecyclerView recyclerView;
    public ImageView flagImage;
    public ImageView arrowIcon;
    /**
     * RemoteFetcher of the most recent downloadConfig call; the callbacks reach it through
     * getRemoteFetcher to cancel it once they finish.
     */
    public RemoteFetcher statusHelper;
    /**
     * ProxyClient created by startUpdateCheck; each of its four listener callbacks stops it in a
     * finally block.
     */
    public ProxyClient configStore;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // ----------- Status/Flags -----------
    public boolean busy = false;
    /**
     * True from the moment scheduleStatusRefresh queues a refresh until runGuardedRefresh or
     * resetPendingState clears it; while true, further scheduleStatusRefresh calls return at once.
     */
    public boolean connecting = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so statusUpdater, mergeListsAsync and showConnectionCheck posts all run on the UI
     * thread; onDestroy clears everything queued on it.
     */
    public final Handler delayHandler = new Handler();
    /**
     * Body of the one-second status loop; startStatusUpdates posts it with a 1000 ms delay and the
     * last line of run() calls startStatusUpdates again, so it keeps cycling until
     * cancelDelayedRun removes it.
     */
    public final Runnable statusUpdater = new Runnable() {
        @Override
        public void run() {
            // Graph, uptime and device-count views change only while Logger reports an active
            // tunnel; the byte counters below are refreshed either way.
            if (Logger.isActive()) {
                OpenVPNClient.triggerUpdateSpeedBars(OpenVPNClient.this);
                // serverText shows the formatted uptime once getUpDateBytes has started, otherwise
                // the decoded fallback text.
                OpenVPNClient.getUploadSpeedText(OpenVPNClient.this).setText(OpenVPNClient.this.getUpDateBytes().isStarted() ?
                        OpenVPNClient.this.getUpDateBytes().formatDuration(OpenVPNClient.this.getUpDateBytes().getUptime()) : StringDecoder.decode("", ""));

                if (OpenVPNClient.isConnected()) {
                    try {
                        VpnSettings config = OpenVPNClient.this.getConfig();
                        Objects.requireNonNull(config);
                        // The stats value is shown as text, then parsed to pick a colour: 3000
                        // gives colorHigh (at least 2500), 1800 gives colorMedium (at least 1500),
                        // 900 gives colorLow. A non-numeric value throws NumberFormatException,
                        // which is caught, leaving the text set and the colour unchanged.
                        String ips = config.getStatsValue();

                        TextView devicesConnected = (TextView) OpenVPNClient.this.findViewById(ViewIds.statsText);
                        devicesConnected.setText(ips + StringDecoder.decode("", ""));
                        int ipInt = Integer.parseInt(ips);
                        if (ipInt >= 2500) {
                            devicesConnected.setTextColor(ContextCompat.getColor(OpenVPNClient.this, ResourceIds.colorHigh));
                        } else if (ipInt >= 1500) {
                            devicesConnected.setTextColor(ContextCompat.getColor(OpenVPNClient.this, ResourceIds.colorMedium));
                        } else {
                            devicesConnected.setTextColor(ContextCompat.getColor(OpenVPNClient.this, ResourceIds.colorLow));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs on every tick, so traffic totals keep moving even when the views above are
            // skipped.
            OpenVPNClient.this.updateConnectionStats();
            // Re-arms the loop; startStatusUpdates removes any queued copy first, so repeated
            // calls never stack several loops.
            OpenVPNClient.triggerStartStatusUpdates(OpenVPNClient.this);
        }
    };
    /**
     * Latest per-interval download amount from onTrafficUpdate, fed to downloadGraph by
     * updateSpeedBars and zeroed by resetSpeedMeters and resetUi.
     */
    public float downSpeed = 0.0F;

    /**
     * Latest per-interval upload amount, fed to outView in the same way.
     */
    public float downloadRate = 0.0F;
    /**
     * Set by scheduleRetry and cleared only when saveProfileConfig succeeds; while true,
     * updateSpeedBars skips the graphs and onCreate and onResume do not schedule another retry.
     */
    public boolean configLoading = false;
    /**
     * Cleared by onStart and by the fetchRemoteConfig callbacks, and set again by onStop.
     */
    public boolean checkingConfig = false;
    /**
     * Set when fetchRemoteConfig starts and cleared just before the fetch is launched with a
     * network available; the three schedule* methods skip fetchRemoteConfig while it is true.
     */
    public boolean fetchingConfig = false;
    /**
     * True while a downloadConfig or downloadProfile request is outstanding; their callbacks clear
     * it, and checkVpnStatusOnce, retryVpnStatus, retryStatusCheck and handleStateEvent skip new
     * requests meanwhile.
     */
    public boolean fetchInProgress = false;
    /**
     * Index shared between the animateMessage loop on a background thread and the showTypedMessage
     * runnables; each runnable reads the value when it runs, not when it was posted.
     */
    public int messageCharIndex = 0;
    /**
     * Same role as messageCharIndex for animateTitle and showTypedTitle.
     */
    public int titleCharIndex = 0;
    /**
     * Starts as a decoded default and is later overwritten with the expiry text built in
     * startUpdateCheck; onResume shows it when PROFILE_NAME has no stored value.
     */
    public String defaultProfileName = StringDecoder.decode("", "");
    public int pendingState = 0;

    static {
        // Loads the native library behind aKiUrl and aUrl when the class is initialised; if
        // loading fails, an UnsatisfiedLinkError is thrown and the activity cannot start.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * Parses the input with one pattern and reformats it with another, both in the default locale;
     * a ParseException returns the decoded fallback instead of throwing, so callers concatenate
     * the result directly.
     */
    public static String reformatDate(String originalDate) {
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
            Date date = originalFormat.parse(originalDate);
            SimpleDateFormat newFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
            return newFormat.format(date);
        } catch (ParseException e) {
            return StringDecoder.decode("", "");
        }
    }

    public static String getDeviceHash() {
        // The hash input is Build.SERIAL, then the length modulo 5 of six Build strings, each
        // appended as one digit from 0 to 4 (a 7-character BOARD adds "2"), then Build.HARDWARE.
        // Only build properties are used, so the result repeats on the same device.
        String s = hexDigest(Build.SERIAL + Build.BOARD.length() % 5 + Build.BRAND.length() % 5 + Build.DEVICE.length() % 5
                + Build.MANUFACTURER.length() % 5 + Build.MODEL.length() % 5 + Build.PRODUCT.length() % 5
                + Build.HARDWARE);
        // hexDigest returns null when the digest algorithm is unavailable; requireNonNull turns
        // that into a NullPointerException instead of an upper-cased null.
        Objects.requireNonNull(s);
        return s.toUpperCase(Locale.getDefault());
    }

    /**
     * Despite its name, returns detailText, which downloadConfig and downloadProfile fill with the
     * formatted update text; the static accessors below let anonymous callbacks reach private
     * state through a plain static call.
     */
    public static TextView getDownloadSpeedText(OpenVPNClient openVPNClient) {
        return openVPNClient.detailText;
    }

    public static TextView getTimeText(OpenVPNClient openVPNClient) {
        return openVPNClient.timeText;
    }

    public static AlertDialog getDialog(OpenVPNClient openVPNClient) {
        return openVPNClient.dialog;
    }

    public static RemoteFetcher getRemoteFetcher(OpenVPNClient input) {
        return input.statusHelper;
    }

    public static RelativeLayout getPanelLayout(OpenVPNClient input) {
        return input.contentLayout;
    }

    public static String getLastInfo(OpenVPNClient input) {
        return input.defaultProfileName;
    }

    /**
     * Returns serverText, the view the status loop fills with the uptime.
     */
    public static TextView getUploadSpeedText(OpenVPNClient openVPNClient) {
        return openVPNClient.serverText;
    }

    public static BottomSheetBehavior getMainSheetBehavior(OpenVPNClient openVPNClient) {
        return openVPNClient.bottomSheetBehavior;
    }

    public static LogAdapter getStatusStore(OpenVPNClient openVPNClient) {
        return openVPNClient.adapter;
    }

    /**
     * Returns flagImage; the drawer listener rotates this view when the drawer opens and closes.
     */
    public static ImageView getConnectIcon(OpenVPNClient openVPNClient) {
        return openVPNClient.flagImage;
    }

    /**
     * Returns descriptionText, which the fetch callbacks set to the textListFirst entry for the
     * stored mode index.
     */
    public static TextView getServerText(OpenVPNClient openVPNClient) {
        return openVPNClient.descriptionText;
    }

    public static BottomSheetBehavior getLogSheetBehavior(OpenVPNClient openVPNClient) {
        return openVPNClient.logSheetBehavior;
    }

    /**
     * Returns logoImage, whose rotation the main sheet callback sets and toggleSheet reads.
     */
    public static ImageView getMenuIcon(OpenVPNClient openVPNClient) {
        return openVPNClient.logoImage;
    }

    public static ProxyClient getConfigStore(OpenVPNClient openVPNClient) {
        return openVPNClient.configStore;
    }

    public static EditText getPasswordEdit(OpenVPNClient openVPNClient) {
        return openVPNClient.inputField2;
    }

    /** A value that the settings keep encrypted with the app key (CipherUtils.transform's inverse). */
    public static String decodeStoredValue(String value) throws Exception {
        // The key is rebuilt from CipherUtils.keyHex on every call, and any exception from
        // decryption goes to the caller unchanged.
        return CipherUtils.decrypt(AppUtils2.toKey(CipherUtils.keyHex), value);
    }

    public static String hexDigest(String str) {
        // The string's bytes use the platform default charset. Each digest byte is masked with 255
        // to get 0 to 255, so a byte of -1 becomes "ff" rather than a sign-extended value. Pieces
        // shorter than two characters, such as 10 giving "a", get the decoded padding prepended
        // before they are appended.
        try {
            MessageDigest instance = MessageDigest.getInstance(StringDecoder.decode("", ""));
            instance.update(str.getBytes());
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b2 : digest) {
                StringBuilder sb2 = new StringBuilder(Integer.toHexString(b2 & 255));
                while (sb2.length() < 2) {
                    sb2.insert(0, StringDecoder.decode("", ""));
                }
                sb.append(sb2);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException unused) {
            return null;
        }
    }

    public static EditText getUsernameEdit(OpenVPNClient openVPNClient) {
        return openVPNClient.inputField;
    }

    public static void setDialog(OpenVPNClient openVPNClient, AlertDialog aVar) {
        openVPNClient.dialog = aVar;
    }

    public static void setLastInfo(OpenVPNClient input, String input2) {
        input.defaultProfileName = input2;
    }

    public static void setCheckingConfig(OpenVPNClient input, boolean input2) {
        input.checkingConfig = input2;
    }

    public static void setFetchInProgress(OpenVPNClient input, boolean input2) {
        input.fetchInProgress = input2;
    }

    /**
     * The trigger* helpers below expose instance methods to the anonymous callbacks, which call
     * them with OpenVPNClient.this.
     */
    public static void refreshState(OpenVPNClient openVPNClient) {
        openVPNClient.refreshViews();
    }

    public static void triggerUpdateControls(OpenVPNClient openVPNClient) {
        openVPNClient.updateControls();
    }

    public static void triggerUpdateSpeedBars(OpenVPNClient openVPNClient) {
        openVPNClient.updateSpeedBars();
    }

    public static String daysUntilDate(OpenVPNClient openVPNClient, String str) {
        return openVPNClient.daysUntil(str);
    }

    public static void triggerImportJson(OpenVPNClient openVPNClient, String str) {
        openVPNClient.importJsonConfig(str);
    }

    public static void triggerCollapseArrow(OpenVPNClient openVPNClient) {
        openVPNClient.collapseArrow();
    }

    public static void triggerShowNotification(OpenVPNClient openVPNClient, int i, String str, String str2, int i2) {
        openVPNClient.showNotification(i, str, str2, i2);
    }

    public static void triggerUpdateNetworkDisplay(OpenVPNClient openVPNClient) {
        openVPNClient.updateNetworkDisplay();
    }

    public static void triggerUpdateServerDisplay(OpenVPNClient openVPNClient) {
        openVPNClient.updateServerDisplay();
    }

    public static void triggerStartStatusUpdates(OpenVPNClient openVPNClient) {
        openVPNClient.startStatusUpdates();
    }

    public static void triggerShowDialogOnUiThread(OpenVPNClient openVPNClient, String str, String str2) {
        openVPNClient.showDialogOnUiThread(str, str2);
    }

    public static void triggerShowStopDialog(OpenVPNClient openVPNClient, String str, String str2) {
        openVPNClient.showStopDialog(str, str2);
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Undoes onCreate and onResume in reverse: the V2Ray receiver is unregistered, the Logger
     * listeners are removed, then the service binding is released; onDestroy calls it after
     * stopping the status loop.
     */
    private void releaseService() {
        v2rayRegisterUnregisterReceiver(false);
        unregisterListeners();
        doUnbindService();
    }

    /**
     * Clears both rate values and both graphs; onResume calls it when no VPN is active, and
     * connectVpn calls it before every connect or disconnect.
     */
    public final void resetSpeedMeters() {
        downSpeed = 0f;
        downloadRate = 0f;
        downloadGraph.reset();
        outView.reset();
    }

    /**
     * Takes a View so it fits click-listener method references; it dismisses whatever dialog the
     * field holds when clicked.
     */
    public final void dismissDialog(View paramView) {
        dialog.dismiss();
    }

    // close the drawer
    public void closeDrawer() {
        // Closing only when the start drawer is open avoids a needless close animation; the back
        // handler and every navigation branch go through it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Shows the first messageCharIndex + 1 characters, capped at the string length; index 4 on
     * "Hello World" gives "Hello". Any exception, such as a null string, is swallowed, so a
     * failing step leaves the previous text in place.
     */
    public final void showTypedMessage(TextView paramTextView, String paramString) {
        try {
            paramTextView.setText(paramString.substring(0, Math.min(messageCharIndex + 1, paramString.length())));
        } catch (Exception localException1) {
        }
    }

    public final void updateControls() {
        // Logger.isActive decides editability: all inputs, spinners, the switch and both panels
        // are disabled while a tunnel runs and enabled otherwise.
        boolean isConnected = Logger.isActive();
        leftPanel.setEnabled(!isConnected);
        advancedLayout.setEnabled(!isConnected);
        inputField.setEnabled(!isConnected);
        inputField2.setEnabled(!isConnected);
        protocolSpinner.setEnabled(!isConnected);
        modeSpinner.setEnabled(!isConnected);
        toggleSwitch.setEnabled(!isConnected);
        descriptionText.setEnabled(!isConnected);
        ((ImageView) findViewById(ViewIds.statusIndicator)).setColorFilter(connected ? Color.GREEN : Color.RED, PorterDuff.Mode.SRC_IN);
        connectionInfoText.setTextColor(getConfig().getTextColor());
        connectionStatusText.setTextColor(getConfig().getTextColor());
        // Disabled fields take the config's disabled colour, so a locked username or password
        // looks dimmed.
        inputField.setTextColor(isConnected ? getConfig().getDisabledTextColor() : getConfig().getTextColor());
        inputField2.setTextColor(isConnected ? getConfig().getDisabledTextColor() : getConfig().getTextColor());
        inputField.setHintTextColor(getConfig().getDisabledTextColor());
        inputField2.setHintTextColor(getConfig().getDisabledTextColor());
        ((TextView) findViewById(ViewIds.headerTitle)).setText(AppUtils.getHeaderTitle());
        ((TextView) findViewById(ViewIds.headerSubtitle)).setText(AppUtils.getHeaderSubtitle());
        // Repaints the whole screen with the saved accent colour, then updateConnectButton picks
        // the spinner or progress state from the same isActive value.
        applyTheme(getConfig().getDefaultInt());
        updateConnectButton(isConnected);
    }

    // types the message into the view one character every 30 ms
    public final void animateMessage(String paramString, Handler paramHandler, TextView paramTextView) {
        // Runs on the background thread started by showInfoDialog and blocks for 30 ms per
        // character, so a 100-character message takes about three seconds. Each step posts
        // showTypedMessage to the UI handler, and an interrupted sleep is ignored and the loop
        // goes on.
        int i = 0;
        while (true) {
            messageCharIndex = i;
            if (messageCharIndex >= paramString.length()) {
                return;
            }
            paramHandler.post(() -> showTypedMessage(paramTextView, paramString));
            try {
                Thread.sleep(30L);
            } catch (InterruptedException localInterruptedException) {
            }
            i = messageCharIndex + 1;
        }
    }

    /**
     * Called with the alias that resolvePkiAlias gets from the base class. It first saves the
     * primary host in prefUtil, then collects hosts and the profile name from the config and
     * protocol, timeout, compression and IPv6 options from prefUtil, and submits everything in one
     * connect intent.
     */
    public final void startConnection(String alias) {
        String guiName = StringDecoder.decode("", "");
        prefUtil.putString(StringDecoder.decode("", ""), getConfig().getSetting(StringConstants.KEY_PRIMARY_HOST));
        String primaryHost = getConfig().getSetting(StringConstants.KEY_PRIMARY_HOST);
        String secondaryHost = getConfig().getSetting(StringConstants.KEY_SECONDARY_HOST);
        String profile = getConfig().getProfileName();
        String proto = prefUtil.getString(StringDecoder.decode("", ""));
        String timeout = prefUtil.getString(StringDecoder.decode("", ""));
        String compression = prefUtil.getString(StringDecoder.decode("", ""));
        String ipv6 = prefUtil.getString(StringDecoder.decode("", ""));
        // In submitConnectIntent's argument order, ipv6 comes before timeout, and compression
        // follows the alias.
        submitConnectIntent(profile, null, proto, ipv6, timeout, primaryHost, secondaryHost, false, null, null, alias, compression, null, null, null, true, get_gui_version(guiName));
    }

    public final void showInfoDialog(String paramString1, String paramString2) {
        // Only one dialog is kept in the field, so any dialog still showing is closed before this
        // one replaces it.
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
        View localView = LayoutInflater.from(this).inflate(LayoutIds.infoDialog, null);
        dialog = new AlertDialog.Builder(this).create();
        final RelativeLayout localRelativeLayout = localView.findViewById(ViewIds.dialogButton);
        TextView localTextView1 = localView.findViewById(ViewIds.dialogTitle);
        TextView localTextView2 = localView.findViewById(ViewIds.dialogMessage);
        TextView localTextView3 = localView.findViewById(ViewIds.dialogButtonText);
        localTextView2.setTextColor(getConfig().getTextColor());
        localView.findViewById(ViewIds.dialogHeader).setBackgroundColor(getConfig().getDefaultInt());
        localRelativeLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));
        localTextView3.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        localTextView1.setText(paramString1);
        // The message view starts empty; the background typing loop fills it after the dialog is
        // shown.
        localTextView3.setText(StringDecoder.decode("", ""));

        localView.findViewById(ViewIds.dialogExtraView).setVisibility(View.GONE);

        localRelativeLayout.setOnClickListener(view -> dismissDialog(view));

        // When the title equals this decoded value the only button is hidden; since the dialog is
        // not cancelable, it stays until another method dismisses the dialog field to show its
        // own.
        if (paramString1.equals(StringDecoder.decode("", ""))) {
            localRelativeLayout.setVisibility(View.GONE);
        }

        // Created on the calling UI thread, so runnables posted from the typing thread update the
        // view on that thread.
        final Handler localHandler = new Handler();
        new Thread(() -> animateMessage(paramString2, localHandler, localTextView2)).start();
        this.dialog.setView(localView);
        this.dialog.setCancelable(false);
        // windowAnimations is set on the window's attributes before show(), which is when the
        // animation style is applied.
        this.dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        this.dialog.show();
    }

    public final void updateSpeedBars() {
        // Graph updates pause while configLoading is true, so the meters stay still during a
        // pending profile write.
        if (!configLoading) {
            downloadGraph.addValue(downSpeed);
            outView.update(downloadRate);
        }
    }

    public final void openWebPage(View v) {
        // Opens webActivity with the stored KEY_PROFILE value as its extra, or an empty string
        // when none is stored, then closes the dialog the button belonged to.
        startActivity(new Intent(this, webActivity.class)
                .putExtra(StringDecoder.decode("", ""),
                        this.getPref().getString(StringConstants.KEY_PROFILE, "")));
        dialog.dismiss();
    }

    public final int indexOfViewId(int id) {
        // Maps the five package radio ids to 0 to 4, with any other id falling back to 0; because
        // of that fallback, the result is always a valid index into the five-entry mode lists used
        // by onCreate and onRadioGroupChanged.
        if (id == ViewIds.pkg1)
            return 0;
        if (id == ViewIds.pkg2)
            return 1;
        if (id == ViewIds.pkg3)
            return 2;
        if (id == ViewIds.pkg4)
            return 3;
        if (id == ViewIds.pkg5)
            return 4;
        return 0;
    }

    public final void showTypedTitle(TextView paramTextView, String paramString) {
        try {
            // Title counterpart of showTypedMessage, driven by titleCharIndex.
            paramTextView.setText(paramString.substring(0, Math.min(titleCharIndex + 1, paramString.length())));
        } catch (Exception localException1) {
        }
    }

    public final String daysUntil(String paramString) {
        // Everything after the first space is dropped, and the rest is split by the decoded
        // separator into year, month and day, in that order. The month is reduced by 1 because
        // Calendar months start at 0. A short or non-numeric input throws, and the caller sees the
        // exception.
        String[] parts = (paramString.contains(" ") ? paramString.split(" ")[0] : paramString).split(StringDecoder.decode("", ""));
        Calendar localCalendar = Calendar.getInstance();
        // Only year, month and day are changed, so the target keeps the current time of day; the
        // millisecond gap is divided by 86400000 (one day) with integer division, which truncates
        // toward zero, and a past date gives a negative count.
        localCalendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return String.format(StringDecoder.decode("", ""),
                (localCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000L);
    }

    // animator to make title in animation format.
    public final void animateTitle(String paramString, Handler paramHandler, TextView paramTextView) {
        // Same 30 ms-per-character loop as animateMessage, on titleCharIndex; showNoticeDialog
        // uses it to type the dialog's message view.
        int i = 0;
        while (true) {
            titleCharIndex = i;
            if (titleCharIndex >= paramString.length()) {
                return;
            }
            paramHandler.post(() -> showTypedTitle(paramTextView, paramString));
            try {
                Thread.sleep(30L);
            } catch (InterruptedException localInterruptedException) {
            }
            i = titleCharIndex + 1;
        }
    }

    public final void stopAndDismiss(View v) {
        // resetTrafficCounters is also the disconnect path, so closing this dialog stops the
        // tunnel only when the service reports itself active.
        if (PrideVexService.isServiceActive()) {
            resetTrafficCounters();
        }
        dialog.dismiss();
    }

    public final void disconnectAndDismiss(View v) {
        // Besides disconnecting, this path goes through applySettingAndRelogin, which opens
        // LoginActivity and finishes this activity three seconds later.
        if (PrideVexService.isServiceActive()) {
            resetTrafficCounters();
        }
        applySettingAndRelogin(false);
        dialog.dismiss();
    }

    public final String getAndroidId() {
        // Reads the Settings.Secure value whose name comes from the decoded key; startUpdateCheck
        // puts the result into the device info string.
        return Settings.Secure.getString(getContentResolver(), StringDecoder.decode("", ""));
    }

    public final void runGuardedRefresh() {
        // Runs 16 s after scheduleStatusRefresh queues it. The account check, a new 3 s status
        // chain and the optional auto-disconnect timer start in that order; any exception stops
        // the sequence and is dropped, and finally clears busy and connecting so the next refresh
        // can be scheduled.
        if (!busy) {
            busy = true;
            try {
                startUpdateCheck();
                scheduleStatusCheck();
                scheduleAutoDisconnect();
            } catch (Exception e) {
                StringDecoder.decode("", "");
                e.getMessage();
            } finally {
                busy = false;
                connecting = false;
            }
        }
    }

    public final void importJsonConfig(String jsonData) {
        // Every array element writes to the same config setters, so with two objects the second
        // one's values are what remain.
        try {
            JSONArray jsonArray = new JSONArray(jsonData.trim());
            for (int i = 0; i < jsonArray.length(); i++) {
                // A missing key throws JSONException, which ends the loop and is logged; setters
                // already called for that element keep their values.
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Directly setting values based on the fixed keys
                getConfig().setX0(jsonObject.getString(StringDecoder.decode("", "")));
                getConfig().setFlagK(jsonObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setFlagN(jsonObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setFlagP(jsonObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setFlagI0(jsonObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setJ0Value(jsonObject.getString(StringDecoder.decode("", "")));
                getConfig().setK0Flag(jsonObject.getBoolean(StringDecoder.decode("", "")));

                getConfig().setL0Value(jsonObject.getString(StringDecoder.decode("", "")));
                // An empty string is swapped for the decoded default before parsing; a non-numeric
                // value throws NumberFormatException, which the JSONException handler does not
                // catch, so it reaches the caller.
                getConfig().setIntY0(Integer.parseInt(jsonObject.getString(
                        StringDecoder.decode("", "")).isEmpty() ?
                        StringDecoder.decode("", "") :
                        jsonObject.getString(StringDecoder.decode("", ""))));
                getConfig().setBaseString(jsonObject.getString(StringDecoder.decode("", "")));
                getConfig().setStringO(jsonObject.getString(StringDecoder.decode("", "")));
                getConfig().setIntL(jsonObject.getInt(StringDecoder.decode("", "")));
                getConfig().setFlagM(jsonObject.getBoolean(StringDecoder.decode("", "")));
                // This key is optional: when absent, the decoded default is stored instead of
                // raising JSONException.
                getConfig().setO0Value(jsonObject.has(
                        StringDecoder.decode("", "")) ? jsonObject.getString(StringDecoder.decode("", "")) : StringDecoder.decode("", ""));
            }
        } catch (JSONException e) {
            AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public final void handleStateEvent(int paramInt) {
        // Called by StatusPoller. Event 1 re-runs the account check only when connected and
        // refresh is enabled; event 2 starts a 3 s status chain unless a fetch is in progress; any
        // other value is ignored.
        if (paramInt == 1) {
            if ((connected) && (getConfig().isRefreshEnabled())) {
                startUpdateCheck();
                return;
            }
        } else if ((paramInt == 2) && (!fetchInProgress)) {
            scheduleStatusCheck();
        }
    }
  /**
   * Bound to the header title in bindViews; applyTheme sets its colour.
   */
  public TextView titleText;
  public Runnable pendingTask;

  public int counter = 0;

  // Maps the numeric status held in the object to a label.
  public final String parseStatus(JSONObject status) throws JSONException {
    // The same status key is read up to three times; 0, 1 and 2 map to three labels and any other
    // number gets the fourth, while a missing key throws JSONException to updateServerDisplay.
    if (status.getInt(StringDecoder.decode("", "")) == 0)
      return StringDecoder.decode("", "");

    if (status.getInt(StringDecoder.decode("", "")) == 1)
      return StringDecoder.decode("", "");

    if (status.getInt(StringDecoder.decode("", "")) == 2)
      return StringDecoder.decode("", "");

    return StringDecoder.decode("", "");
  }

  // Translates the connection state into colours, status text, logging and the follow-up actions.
  public final void applyState(ConnectionState state, String status) {
    // The static flag is written first, so updateControls, applyTheme and updateConnectButton
    // below already see the new state; every event overwrites it, so any non-CONNECTED state sets
    // it false.
    connected = state.equals(ConnectionState.CONNECTED);
    statusText.setText(status);

    if (state.equals(ConnectionState.CONNECTED)) {
      statusText.setText(status.toUpperCase());
      statusText.setTextColor(ContextCompat.getColor(this, ResourceIds.connectedColor));
      progressBar.setColor(ContextCompat.getColor(this, ResourceIds.connectedColor));
      loadingView.setColor(ContextCompat.getColor(this, ResourceIds.connectedColor));

    } else if (state.equals(ConnectionState.DISCONNECTED)) {
      statusText.setTextColor(ContextCompat.getColor(this, ResourceIds.disconnectedColor));
      loadingView.setColor(ContextCompat.getColor(this, ResourceIds.disconnectedColor));
      progressBar.setColor(ContextCompat.getColor(this, ResourceIds.disconnectedColor));
      // Entering DISCONNECTED clears the spinner, progress and speed views at once, before
      // updateControls repaints the controls.
      resetUi(true);

    } else if (state.equals(ConnectionState.CONNECTING)) {
      progressBar.setColor(ContextCompat.getColor(this, ResourceIds.connectingColor));
      loadingView.setColor(ContextCompat.getColor(this, ResourceIds.connectingColor));
      statusText.setTextColor(ContextCompat.getColor(this, ResourceIds.connectingColor));

    } else if (state.equals(ConnectionState.WAITING)) {
      statusText.setTextColor(ContextCompat.getColor(this, ResourceIds.waitingColor));
      progressBar.setColor(ContextCompat.getColor(this, ResourceIds.waitingColor));
      loadingView.setColor(ContextCompat.getColor(this, ResourceIds.waitingColor));
    }

    // Re-enables or disables inputs and repaints the button for the new state before any follow-up
    // work below.
    updateControls();

    if (connected) {
      // Only on the first connected state since the flag was last reset.
      if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
        // Marks the first-connect work as done; the stored message is logged once, the account
        // check and StatusPoller start, and a refresh is queued 16 s later, until the value is set
        // back to 0.
        getEditor().putInt(StringDecoder.decode("", ""), 1).apply();

        if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty())
          addlogInfo(
              StringDecoder.decode("", "")
                  + getPref()
                      .getString(StringDecoder.decode("", ""), "")
                      .replace("\n", StringDecoder.decode("", "")));

        checkForUpdates();
        scheduleStatusRefresh();
      }
    } else if (status.equals(resString(StringIds.statusReload))) {
      getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
      if (getPref().getBoolean(StringDecoder.decode("", ""), false)) reLoad_Configs();
    } else if (status.equals(resString(StringIds.statusDisconnected))) {
      // A disconnect status is reported to the user and the connect UI is cleared again.
      AppUtils.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
      resetUi(true);
    }
  }

  public final void collapseArrow() {
    // Stops the spinning arrow that startLoadingAnimation started and hides the log sheet; the
    // null check covers calls before bindViews has bound the arrow.
    if (expandArrow != null) expandArrow.clearAnimation();
    logSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  // Applies the current palette to the whole screen so colors stay consistent with the selected
  // theme and the current connection state.
  public final void applyTheme(int color) {
    // The color argument tints accents, while text, surface, icon and log colours come from the
    // config, and night mode chooses between dark and light drawables. Every view field must
    // already be bound, so this runs only after bindViews.
    titleText.setTextColor(getConfig().getTextColor());
    bytesInText.setTextColor(getConfig().getTextColor());
    bytesOutText.setTextColor(getConfig().getTextColor());
    ((TextView) findViewById(ViewIds.accentLabel)).setTextColor(color);
    ((TextView) findViewById(ViewIds.plainLabel)).setTextColor(getConfig().getTextColor());
    findViewById(ViewIds.headerAccent).setBackgroundTintList(ColorStateList.valueOf(color));
    findViewById(ViewIds.modeAccent).setBackgroundTintList(ColorStateList.valueOf(color));
    findViewById(ViewIds.protocolAccent).setBackgroundTintList(ColorStateList.valueOf(color));
    findViewById(ViewIds.protocolCard)
        .setBackgroundResource(
            getConfig().isNightMode() ? DrawableIds.cardDark : DrawableIds.cardLight);
    findViewById(ViewIds.modeCard)
        .setBackgroundResource(
            getConfig().isNightMode() ? DrawableIds.cardDark : DrawableIds.cardLight);
    findViewById(ViewIds.optionButton)
        .setBackgroundResource(
            getConfig().isNightMode() ? DrawableIds.buttonDark : DrawableIds.buttonLight);
    findViewById(ViewIds.extraButton)
        .setBackgroundResource(
            getConfig().isNightMode() ? DrawableIds.buttonDark : DrawableIds.buttonLight);
    findViewById(ViewIds.sheetHeader)
        .setBackgroundColor(
            ContextCompat.getColor(
                this,
                getConfig().isNightMode()
                    ? ResourceIds.sheetDark
                    : ResourceIds.sheetLight));
    findViewById(ViewIds.sheetHandle)
        .setBackgroundTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    getConfig().isNightMode()
                        ? ResourceIds.handleDark
                        : ResourceIds.handleLight)));
    // While connected, the connect button background, progress bar and loading view use the
    // connected colour instead of the accent, so a theme change does not hide the connected state.
    findViewById(ViewIds.connectButtonBackground)
        .setBackgroundTintList(
            ColorStateList.valueOf(
                connected ? ContextCompat.getColor(this, ResourceIds.connectedColor) : color));
    progressBar.setColor(connected ? ContextCompat.getColor(this, ResourceIds.connectedColor) : color);
    loadingView.setColor(connected ? ContextCompat.getColor(this, ResourceIds.connectedColor) : color);
    findViewById(ViewIds.protocolIndicator).setBackgroundTintList(ColorStateList.valueOf(color));
    findViewById(ViewIds.modeIndicator).setBackgroundTintList(ColorStateList.valueOf(color));
    findViewById(ViewIds.footerAccent).setBackgroundTintList(ColorStateList.valueOf(color));
    findViewById(ViewIds.optionButtonBackground).setBackgroundTintList(ColorStateList.valueOf(color));
    findViewById(ViewIds.extraButtonBackground).setBackgroundTintList(ColorStateList.valueOf(color));
    ((TextView) findViewById(ViewIds.protocolTitle)).setTextColor(color);
    ((TextView) findViewById(ViewIds.modeLabel)).setTextColor(color);
    ((TextView) findViewById(ViewIds.protocolLabel)).setTextColor(color);
    ((TextView) findViewById(ViewIds.modeTitle)).setTextColor(color);
    ((TextView) findViewById(ViewIds.optionLabel)).setTextColor(color);
    ((TextView) findViewById(ViewIds.protocolHint)).setTextColor(color);
    serverText.setTextColor(color);
    flagImage.setBackgroundColor(getConfig().getSurfaceColor());
    findViewById(ViewIds.protocolTitle).setBackgroundColor(getConfig().getSurfaceColor());
    findViewById(ViewIds.modeTitle).setBackgroundColor(getConfig().getSurfaceColor());
    findViewById(ViewIds.optionLabel).setBackgroundColor(getConfig().getSurfaceColor());
    findViewById(ViewIds.protocolHint).setBackgroundColor(getConfig().getSurfaceColor());
    ((ImageView) findViewById(ViewIds.protocolIcon))
        .setColorFilter(getConfig().getSurfaceColor(), PorterDuff.Mode.SRC_IN);
    ((ImageView) findViewById(ViewIds.modeIcon))
        .setColorFilter(getConfig().getSurfaceColor(), PorterDuff.Mode.SRC_IN);
    ((ImageView) findViewById(ViewIds.optionButtonIcon)).setColorFilter(color);
    ((ImageView) findViewById(ViewIds.extraButtonIcon)).setColorFilter(color);
    findViewById(ViewIds.statusBackground)
        .setBackgroundTintList(ColorStateList.valueOf(getConfig().getSurfaceColor()));
    ((ImageView) findViewById(ViewIds.overflowButton))
        .setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
    arrowIcon.setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
    flagImage.setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
    logoImage.setColorFilter(
        getConfig().isNightMode() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
    recyclerView.setBackgroundColor(getConfig().getSurfaceColor());
    findViewById(ViewIds.logPanel).setBackgroundColor(getConfig().getLogBackgroundColor());
    expandArrow.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);

    // The drawer header is looked up at run time; any failure is dropped, leaving the drawer in
    // its previous colours while the rest of the screen is already themed.
    try {
      navigationView
          .getHeaderView(0)
          .findViewById(ViewIds.headerBackground)
          .setBackgroundColor(color);
      navigationView.setItemTextColor(
          ColorStateList.valueOf(getConfig().getTextColor()));
      navigationView.setItemIconTintList(ColorStateList.valueOf(color));
      navigationView.setBackgroundResource(
          getConfig().isNightMode() ? DrawableIds.drawerDark : DrawableIds.drawerLight);
    } catch (Exception e) {
    }
  }

  public final void resetConfig() {
    // Resets the device info to DeviceInfo.get() on create and resume; startUpdateCheck later
    // overwrites it with the composed account string, and any exception here is ignored.
    try {
      getConfig().setDeviceInfo(DeviceInfo.get());
    } catch (Exception e) {
    }
  }

  public final void bindViews() {
    // Called once from onCreate after setContentView. setupDrawer runs first because it binds the
    // navigation fields, and the rest of the method expects every id to exist in the layout.
    flagImage = findViewById(ViewIds.flagImage);
    setupDrawer();

    connectionInfoText = findViewById(ViewIds.connectionInfoText);
    connectionStatusText = findViewById(ViewIds.connectionStatusText);
    leftPanel = findViewById(ViewIds.leftPanel);
    advancedLayout = (LinearLayout) findViewById(ViewIds.advancedLayout);
    // networkPanel and advancedLayout are the same view, so visibility changes in
    // updateNetworkDisplay also show or hide the advanced panel.
    networkPanel = advancedLayout;
    titleText = findViewById(ViewIds.headerTitle);
    loadingView = findViewById(ViewIds.loadingView);
    connectButton = findViewById(ViewIds.connectButton);
    progressBar = (CircleProgressBar) findViewById(ViewIds.progressBar);
    serverText = findViewById(ViewIds.serverText);
    bytesInText = findViewById(ViewIds.bytesInText);
    bytesOutText = findViewById(ViewIds.bytesOutText);
    statusText = findViewById(ViewIds.statusText);
    detailText = findViewById(ViewIds.detailText);

    // A plain dialog is created up front so the dismiss calls in click handlers have an object to
    // act on before any real dialog is shown.
    dialog = new AlertDialog.Builder(this).create();

    inputField = findViewById(ViewIds.usernameInput);
    inputField2 = findViewById(ViewIds.passwordInput);

    downloadGraph = new LinearInView(this);
    outView = new LinearOutView(this);
    downloadGraph = findViewById(ViewIds.downloadGraph);
    outView = findViewById(ViewIds.uploadGraph);
    descriptionText = (TextView) findViewById(ViewIds.descriptionText);
    speedOutText = (TextView) findViewById(ViewIds.speedOutText);
    timeText = findViewById(ViewIds.timeText);
    toggleSwitch = findViewById(ViewIds.toggleSwitch);
    latencyText = findViewById(ViewIds.latencyText);
    lastUpdateText = findViewById(ViewIds.lastUpdateText);
    // All text sizes here are in dip, so they scale with screen density but not with the user's
    // font size.
    lastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
    latencyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
    timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
    ((TextView) findViewById(ViewIds.captionText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
    descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
    speedOutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
    statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
    serverText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
    bytesInText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
    bytesOutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
    // Both fields only display the stored username and password; they cannot be focused or tapped,
    // and canConnect reads the stored values, not the fields.
    inputField.setFocusable(false);
    inputField.setClickable(false);
    inputField2.setFocusable(false);
    inputField2.setClickable(false);

    // The stored username is restored before the watcher is added, so restoring it does not write
    // it back.
    inputField.setText(getPref().getString(valueConstant98, ""));
    inputField.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String username =
                OpenVPNClient.getUsernameEdit(OpenVPNClient.this).getText().toString().trim();

            getEditor().putString(valueConstant98, username).apply();
          }

          @Override
          public void afterTextChanged(Editable editable) {}
        });

    // Password counterpart of the username restore and watcher, using valueConstant99.
    inputField2.setText(getPref().getString(valueConstant99, ""));
    inputField2.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String password =
                OpenVPNClient.getPasswordEdit(OpenVPNClient.this).getText().toString().trim();

            getEditor().putString(valueConstant99, password).apply();
          }

          @Override
          public void afterTextChanged(Editable editable) {}
        });

    recyclerView = findViewById(ViewIds.logList);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // LogAdapter gets the same LinearLayoutManager as the RecyclerView; the main sheet callback
    // calls its scrollToBottom when the sheet expands.
    adapter = new LogAdapter(layoutManager, this);

    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);

    View bottomSheet = findViewById(ViewIds.bottomSheet);
    View logSheet = findViewById(ViewIds.logSheet);
    expandArrow = (ImageView) findViewById(ViewIds.expandArrow);
    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
    logSheetBehavior = BottomSheetBehavior.from(logSheet);
    // The log sheet starts hidden; startLoadingAnimation opens it during a profile download and
    // collapseArrow hides it again.
    logSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    logoImage = (ImageView) findViewById(ViewIds.logoImage);

    arrowIcon = findViewById(ViewIds.arrowIcon);
    arrowIcon.setOnClickListener(v -> showPopupMenu(v));

    findViewById(ViewIds.sheetHeader).setOnClickListener(v -> toggleSheet(v));

    protocolSpinner = findViewById(ViewIds.protocolSpinner);
    modeSpinner = findViewById(ViewIds.modeSpinner);
    // Both spinners list static string arrays, and the selections are restored from
    // valueConstant05 and valueConstant06 (default 0) before the listeners are attached.
    protocolSpinner.setAdapter(new AssetListAdapter(this, Arrays.asList(textListSecond)));
    modeSpinner.setAdapter(new AssetListAdapter(this, Arrays.asList(textListThird)));
    protocolSpinner.setSelection(getPref().getInt(valueConstant05, 0));
    modeSpinner.setSelection(getPref().getInt(valueConstant06, 0));

    protocolSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Each selection is saved by position and then refreshViews redraws the dependent
            // views.
            OpenVPNClient.this
                .getEditor()
                .putInt(StringConstants.valueConstant05, position)
                .apply();
            OpenVPNClient.refreshState(OpenVPNClient.this);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });

    modeSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            OpenVPNClient.this
                .getEditor()
                .putInt(StringConstants.valueConstant06, position)
                .apply();
            OpenVPNClient.refreshState(OpenVPNClient.this);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });

    bottomSheetBehavior.addBottomSheetCallback(
        new BottomSheetBehavior.BottomSheetCallback() {
          @Override
          public void onStateChanged(View bottomSheet, int newState) {
            // logoImage rotation tracks the sheet: 0 when collapsed and 180 when expanded, over
            // 200 ms; toggleSheet reads that rotation to decide whether to expand or collapse.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
              OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200).rotation(0F);
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
              OpenVPNClient.getMenuIcon(OpenVPNClient.this)
                  .animate()
                  .setDuration(200)
                  .rotation(180F);
              // On expansion the log list jumps to its newest entry.
              OpenVPNClient.getStatusStore(OpenVPNClient.this).scrollToBottom();
            }
          }

          @Override
          public void onSlide(View bottomSheet, float slideOffset) {}
        });
    // Tapping the flag image collapses the log sheet and opens the drawer.
    flagImage.setOnClickListener(v -> onMenuIconClick(v));
    findViewById(ViewIds.overflowButton).setOnClickListener(v -> showOverflowMenu(v));
  }

  public final void showNotification(int icon, String title, String text, int id) {
    // The notification id decides replacement: a later call with the same id replaces the earlier
    // notification, and downloadConfig uses id 3.
    Notification.Builder builder =
        new Notification.Builder(this)
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.largeIcon))
            .setSmallIcon(icon)
            .setContentTitle(StringDecoder.decode("", ""))
            .setContentText(text)
            .setAutoCancel(true);
    Notification.BigTextStyle style = new Notification.BigTextStyle();
    style.setBigContentTitle(title);
    style.bigText(text);
    builder.setStyle(style);
    Intent mainIntent = getIntent();
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    stackBuilder.addNextIntent(mainIntent);
    // Tapping the notification uses the PendingIntent built by VpnSettings.
    builder.setContentIntent(VpnSettings.getPendingIntent(this));
    NotificationManager manager =
        (NotificationManager) getSystemService(StringDecoder.decode("", ""));
    // From Android O on, notifications need a channel. createNotificationChannel is called on
    // every notification; for an existing channel id, Android updates only its name and
    // description. Older versions get sound, vibration and lights defaults.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelName = getString(StringIds.channelName);
      String channelId = StringDecoder.decode("", "");
      NotificationChannel channel =
          new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
      // Configure the notification channel.
      channel.setDescription(resString(StringIds.channelDescription));
      channel.enableVibration(true);
      channel.setLightColor(Color.CYAN);
      builder.setChannelId(StringDecoder.decode("", ""));
      if (manager != null) {
        manager.createNotificationChannel(channel);
      }
    } else {
      builder.setDefaults(
          Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
    }

    // The null check covers getSystemService returning no manager; in that case the notification
    // is silently not posted.
    if (manager != null) manager.notify(id, builder.build());
  }

  public final void setupDrawer() {
    // Called from bindViews before any other view is bound; it binds the drawer fields, fills the
    // header and installs the drawer listeners.
    navigationView = (NavigationView) findViewById(ViewIds.navigationView);
    drawerLayout = (DrawerLayout) findViewById(ViewIds.drawerLayout);
    contentLayout = (RelativeLayout) findViewById(ViewIds.contentLayout);
    View headerView = navigationView.getHeaderView(0);
    TextView version =
        headerView.findViewById(ViewIds.headerVersion);
    TextView versionCode =
        headerView.findViewById(ViewIds.headerVersionCode);
    TextView versionName =
        headerView.findViewById(ViewIds.headerVersionName);
    // The two header texts use opposite black and white colours, swapped in night mode, so each
    // stays readable against its own background.
    version.setTextColor(getConfig().isNightMode() ? Color.WHITE : Color.BLACK);
    versionCode.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
    version.setText(getResources().getString(StringIds.headerTitle));
    versionCode.setText(getResources().getString(StringIds.headerSubtitle));
    MenuItem item = navigationView.getMenu().findItem(ViewIds.checkItem);
    // setActionView returns the MenuItem, so getActionView is needed to get the CheckBox that was
    // just created.
    checkBox = (CheckBox) item.setActionView(new CheckBox(this)).getActionView();
    // The box starts from the stored flag, and onCheckChanged decides whether a change is kept.
    checkBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
    checkBox.setOnCheckedChangeListener(
        (buttonView, isChecked) -> onCheckChanged(buttonView, isChecked));
    drawerLayout.addDrawerListener(
        new DrawerLayout.SimpleDrawerListener() {
          @Override
          public void onDrawerOpened(View drawerView) {
            try {
              // Opening and closing both flip flagImage between 0 and 180 degrees in 200 ms; any
              // failure is ignored, so a missed animation does not stop the drawer.
              if (OpenVPNClient.getConnectIcon(OpenVPNClient.this).getRotation() == 0F) {
                OpenVPNClient.getConnectIcon(OpenVPNClient.this)
                    .animate()
                    .setDuration(200)
                    .rotation(180F);
              } else {
                OpenVPNClient.getConnectIcon(OpenVPNClient.this)
                    .animate()
                    .setDuration(200)
                    .rotation(0F);
              }
            } catch (Exception e) {
            }
          }

          @Override
          public void onDrawerSlide(View drawerView, float slideOffset) {
            // The content shrinks by up to 30% and slides right. With a 300 px drawer, 1000 px
            // content and full opening, the scale is 0.7 and the translation is 300 - 1000 × 0.3 /
            // 2 = 150; scaling about the centre already moved the left edge 150 px, so it ends
            // exactly at the drawer's 300 px edge.
            float scaleOffset = slideOffset * 0.3f;
            float scaleFactor = 1f - scaleOffset;
            OpenVPNClient.getPanelLayout(OpenVPNClient.this).setScaleX(scaleFactor);
            OpenVPNClient.getPanelLayout(OpenVPNClient.this).setScaleY(scaleFactor);
            float translationX =
                (drawerView.getWidth() * slideOffset)
                    - ((OpenVPNClient.getPanelLayout(OpenVPNClient.this).getWidth() * scaleOffset)
                        / 2);
            OpenVPNClient.getPanelLayout(OpenVPNClient.this).setTranslationX(translationX);
          }

          @Override
          public void onDrawerClosed(View drawerView) {
            try {
              if (OpenVPNClient.getConnectIcon(OpenVPNClient.this).getRotation() == 0F) {
                OpenVPNClient.getConnectIcon(OpenVPNClient.this)
                    .animate()
                    .setDuration(200)
                    .rotation(180F);
              } else {
                OpenVPNClient.getConnectIcon(OpenVPNClient.this)
                    .animate()
                    .setDuration(200)
                    .rotation(0F);
              }
            } catch (Exception e) {
            }
          }
        });
    // Item clicks go to this activity's onNavigationItemSelected.
    navigationView.setNavigationItemSelectedListener(this);
  }
    public ImageView iconImage;
    public LinearLayout networkPanel;


    public final void showConnectionCheck() {
        // Queued 15 s after onCreate. ConfigFetcher2 reports whether there is content to show.
        // Only a positive result opens the info dialog with the returned text on the UI thread,
        // and every callback cancels the fetcher when done.
        ConfigFetcher2 fetcher = new ConfigFetcher2(this, getConfig().getServerUrl(), connected, getConfig());
        fetcher.setListener(new ConfigFetcher2.ConfigListener() {
            @Override
            public void onResult(boolean connected, String config) {
                if (connected)
                    try {
                        OpenVPNClient.triggerShowDialogOnUiThread(OpenVPNClient.this, StringDecoder.decode("", ""), config);
                    } finally {
                        fetcher.cancelFetch();
                    }
                else
                    fetcher.cancelFetch();
            }

            @Override
            public void onError(String msg) {
                fetcher.cancelFetch();
            }
        });
        // Without a network the fetch is never started; an exception thrown while starting is
        // dropped.
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                fetcher.startFetch();
            } catch (Exception e) {
            }
        }
    }

    public final void updateNetworkDisplay() {
        try {
            // The network panel first copies the left panel's visibility, and is then hidden
            // entirely whenever serverText is gone.
            networkPanel.setVisibility(leftPanel.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
            if (serverText.getVisibility() == View.GONE) {
                networkPanel.setVisibility(View.GONE);
                return;
            }

            // Reads the entry at the stored network position; an index outside the array throws
            // JSONException, handled by the first catch at the end.
            JSONObject item = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());

            connectionStatusText.setText(item.getString(StringDecoder.decode("", "")));

            TextView descView = findViewById(ViewIds.subtitleTextViewx2);
            TextView resolverView = findViewById(ViewIds.titleTextView2x2);

            // An absent or empty resolver field shows the defaultLabel resource instead.
            if (!item.has(StringDecoder.decode("", "")) || item.getString(StringDecoder.decode("", "")).isEmpty()) {
                resolverView.setText(StringIds.defaultLabel);
            } else {
                resolverView.setText(item.getString(StringDecoder.decode("", "")));
            }

            String connName = describeType(item);
            if (connName.contains(StringDecoder.decode("", ""))) {
                descView.setText(StringDecoder.decode("", ""));
            } else {
                descView.setText(connName);
            }

            // The flag image is loaded from assets using a path built around the entry's field;
            // try-with-resources closes the stream, and a missing asset keeps the previous image.
            try (InputStream flagStream = getAssets().open(StringDecoder.decode("", "")
                    + item.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {
                Drawable flag = Drawable.createFromStream(flagStream, null);
                ImageView flagImage = findViewById(ViewIds.flagImageView2x);
                flagImage.setImageDrawable(flag);
            } catch (IOException ignored) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }

            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, the same unit bindViews uses.
            connectionStatusText.setTextSize(1, 11);
            descView.setTextSize(1, 7);

            getPref().getBoolean(StringDecoder.decode("", ""), false);
            findViewById(ViewIds.rootView).setVisibility(View.GONE);
            findViewById(ViewIds.titleTextView7).setVisibility(View.GONE);

            // --- Provider Radio Group Setup ---
            if (connName.equals(StringDecoder.decode("", ""))) {
                providerGroup.check(ViewIds.radioButtonx3xx);
            } else if (connName.equals(StringDecoder.decode("", ""))) {
                providerGroup.check(ViewIds.radioButtonx2xx);
            } else if (connName.equals(StringDecoder.decode("", ""))) {
                providerGroup.check(ViewIds.radioButton3xx);
            } else {
                // Fallback by type
                switch (item.getInt(StringDecoder.decode("", ""))) {
                    case 2:
                    case 3:
                        providerGroup.check(ViewIds.radioButtonx1);
                        ((TextView) findViewById(ViewIds.titleTextView7)).setText(StringDecoder.decode("", ""));
                        break;
                    default:
                        providerGroup.check(ViewIds.radioButtonx0);
                        ((TextView) findViewById(ViewIds.titleTextView7)).setText(StringDecoder.decode("", ""));
                        break;
                }

                findViewById(ViewIds.rootView).setVisibility(View.GONE);
                findViewById(ViewIds.titleTextView7).setVisibility(View.GONE);
                findViewById(ViewIds.inputLayout).setVisibility(View.VISIBLE);
            }

            networkPanel.setVisibility(View.VISIBLE);

            // UI Updates
            reLoad_Configs();

            updateSpinners();
            updateServerDisplay();

        } catch (JSONException ignored) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            // A JSON error leaves the panel visible with whatever it showed before.
            networkPanel.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            // Any other exception also resets the stored network position to 0, so the next call
            // reads the first entry.
            getEditor().putInt(valueConstant101, 0).apply();
            networkPanel.setVisibility(View.VISIBLE);
        }
    }

    public final void fetchRemoteConfig() {
        // Creates a ConfigFetcher for the config's server URL with the current connected state;
        // onCreate and the three schedule* methods call this.
        ConfigFetcher fetcher = new ConfigFetcher(this, getConfig().getServerUrl(), connected, getConfig());
        fetchingConfig = true;
        fetcher.setListener(new ConfigFetcher.ConfigListener() {
            // Non-empty values that differ from the stored ones are saved: pass and its flag under
            // valueConstant80/81 (read by saveProfileConfig), xray under valueConstant77, and user
            // under valueConstant79, which downloadConfig and downloadProfile use as their fetch
            // URL.
            @Override
            public void onConfig(boolean connected, String ovpn, String user, String pass, String ovpnFlag,
                                 boolean vpnDragaServer, String xray) {
                try {
                    OpenVPNClient.setCheckingConfig(OpenVPNClient.this, false);
                    OpenVPNClient.this.getConfig().setVpnDragaServer(vpnDragaServer);

                    if (!pass.isEmpty() && !pass.equals(getPref().getString(valueConstant80, ""))) {
                        getEditor().putString(valueConstant80, pass).apply();
                        getEditor().putString(valueConstant81, ovpnFlag).apply();
                    }

                    if (!xray.isEmpty() && !xray.equals(getPref().getString(valueConstant77, "")))
                        getEditor().putString(valueConstant77, xray).apply();

                    if (!user.isEmpty() && !user.equals(getPref().getString(valueConstant79, "")))
                        getEditor().putString(valueConstant79, user).apply();

                    // The info dialog appears only when the fetcher reports connected; finally
                    // cancels the fetcher whether or not the writes above threw.
                    if (connected)
                        OpenVPNClient.triggerShowDialogOnUiThread(OpenVPNClient.this, StringDecoder.decode("", ""), ovpn);

                } finally {
                    fetcher.cancelFetch();
                }
            }

            @Override
            public void onError(String msg) {
                try {
                    OpenVPNClient.setCheckingConfig(OpenVPNClient.this, false);
                } finally {
                    fetcher.cancelFetch();
                }
            }
        });
        // fetchingConfig is cleared just before launching the request; without a network it stays
        // true, so later schedule* calls skip fetchRemoteConfig.
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                fetchingConfig = false;
                fetcher.startFetchIfConnected();
            } catch (Exception e) {
            }
        } else {
            String title = StringDecoder.decode("", "");
            String msg = StringDecoder.decode("", "");
            AppUtils.showMessage(title, msg);
        }
    }

    public final void updateServerDisplay() {
        try {
            // Uses the stored server position valueConstant100, default 0; an index outside the
            // array throws and lands in the catch block below.
            JSONObject item = serverArrayDragaPosition().getJSONObject(getPref().getInt(valueConstant100, 0));

            serverText.setText(item.getString(StringDecoder.decode("", "")));

            TextView resolverView = findViewById(ViewIds.titleTextViewx2);

            // When the stored resolver is empty, or the boolean override is set, the defaultLabel
            // resource is shown instead.
            if (getPref().getString(StringDecoder.decode("", ""), "").isEmpty()
                    || getPref().getBoolean(StringDecoder.decode("", ""), false))
                resolverView.setText(StringIds.defaultLabel);
            else
                resolverView.setText(getPref().getString(StringDecoder.decode("", ""), ""));

            TextView descView = findViewById(ViewIds.titleTextViewx3);
            RelativeLayout descLayout = findViewById(ViewIds.imageView91x);

            // Description
            descView.setText(parseStatus(item));

            // Flag
            InputStream flagStream = getAssets().open(StringDecoder.decode("", "")
                    + item.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            Drawable flag = Drawable.createFromStream(flagStream, null);
            flagStream.close();
            ImageView flagImage = findViewById(ViewIds.flagImageViewx);
            flagImage.setImageDrawable(flag);

            serverText.setTextSize(1, 11);
            descView.setTextSize(1, 7);

            // Status 0, 1 and 2 each get their own background drawable, and other values keep the
            // current one.
            if (item.getInt(StringDecoder.decode("", "")) == 0) {
                descLayout.setBackgroundResource(DrawableIds.button_bg_boundry);
            } else if (item.getInt(StringDecoder.decode("", "")) == 1) {
                descLayout.setBackgroundResource(DrawableIds.button_bg_if_no_pro_lock);
            } else if (item.getInt(StringDecoder.decode("", "")) == 2) {
                descLayout.setBackgroundResource(DrawableIds.button_bg2);
            }

            // When both stored flags are true, name, description, flag and background are replaced
            // with fixed values, whatever the selected server is.
            if (getPref().getBoolean(StringDecoder.decode("", ""), false)
                    && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                serverText.setText(StringDecoder.decode("", ""));
                descView.setText(StringDecoder.decode("", ""));
                ImageView flagImage1 = findViewById(ViewIds.flagImageViewx);
                flagImage1.setImageResource(DrawableIds.bd);
                descLayout.setBackgroundResource(DrawableIds.button_bg_not_logged_in);
            }

            leftPanel.setVisibility(View.VISIBLE);

            // valueConstant01 forces the not-logged-in background and text, matching canConnect,
            // which refuses to connect while that flag is set.
            if (getPref().getBoolean(valueConstant01, false)) {
                descLayout.setBackgroundResource(DrawableIds.button_bg_not_logged_in);
                descView.setText(StringDecoder.decode("", ""));
            }

            updateSpinners();
            flagStream.close();
        } catch (Exception e) {
            // On any failure the panel is still shown and the spinners are refreshed, so the
            // screen does not stay half-hidden.
            leftPanel.setVisibility(View.VISIBLE);
            getEditor().putInt(valueConstant100, 0);
            updateSpinners();
        }
    }

    public final void scheduleDelayedChecks() {
        // The Handler binds to the caller's looper. Ten seconds in, scheduleVpnStatusCheck starts
        // a fetch and queues retryVpnStatus for 12 s; at 37 s, scheduleRetryCheck does the same
        // and queues retryStatusCheck for 40 s.
        Handler handler = new Handler();
        handler.postDelayed(() -> scheduleVpnStatusCheck(handler), 10000);
        handler.postDelayed(() -> scheduleRetryCheck(handler), 37_000);
    }

    /**
     * The accept text just closes the dialog, while the tinted cancel_button layout opens the
     * system request to ignore battery optimisation, and only when the app is not already exempt.
     */
    public final void showBatteryOptimizationDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.conn_warning, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        TextView titleText = dialogView.findViewById(ViewIds.batteryTitle);
        TextView acceptBtn = dialogView.findViewById(ViewIds.batteryAccept);
        TextView messageText = dialogView.findViewById(ViewIds.batteryMessage);
        TextView cancelBtn = dialogView.findViewById(ViewIds.batteryCancel);
        RelativeLayout cancelButton = dialogView.findViewById(ViewIds.cancel_button);

        dialogView.findViewById(ViewIds.LinearLayout3x).setBackgroundColor(getConfig().getDefaultInt());
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));

        messageText.setTextColor(getConfig().getTextColor());
        messageText.setText(StringIds.batteryOptimizationMessage);

        acceptBtn.setTextColor(getConfig().getDefaultInt());
        cancelBtn.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleText.setTextColor(Color.WHITE);

        final String captionA = StringDecoder.decode("", "");
        String message1 = StringDecoder.decode("", "");
        titleText.setText(captionA);
        cancelBtn.setText(message1);

        acceptBtn.setOnClickListener((View e) -> alertDialog.dismiss());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View e) {
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(StringDecoder.decode("", ""));
                    String packageId = getPackageName();

                    if (!powerManager.isIgnoringBatteryOptimizations(packageId)) {
                        // The BatteryLife lint check flags this direct exemption request intent,
                        // and the annotation silences that warning.
                        @SuppressLint("BatteryLife")
                        Intent directIntent = new Intent(StringDecoder.decode("", ""));
                        directIntent.setData(Uri.parse(StringDecoder.decode("", "") + getPackageName()));
                        try {
                            startActivity(directIntent);
                        } catch (ActivityNotFoundException exception) {
                            StringDecoder.decode("", "");
                            StringDecoder.decode("", "");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        alertDialog.show();
    }


    public final void showUpdateNoticeIfNeeded() {
        try {
            // The stored value is parsed, with an empty value replaced by the decoded default
            // first, and compared with the fixed 106 in currentVersion: 110 shows the notice, 106
            // or lower does not, and a non-numeric value is caught and printed.
            String updateCode = getPref().getString(valueConstant81x, StringDecoder.decode("", ""));
            int serverVersion = Integer.parseInt(updateCode.isEmpty() ? StringDecoder.decode("", "") : updateCode);
            int currentVersion = 106;

            if (currentVersion < serverVersion) {
                String title = getPref().getString(valueConstant81y, StringDecoder.decode("", ""));
                String message = getPref().getString(valueConstant81z, "");
                // The stored title and message are handed to showInfoDialog2 as its message and
                // link, in that order.
                showInfoDialog2(title, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showInfoDialog() {
        // No-argument variant: reuses the conn_warning layout, and its tinted button calls
        // clearAppData instead of closing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.conn_warning, null);
        dialog = new AlertDialog.Builder(this).create();

        RelativeLayout button = dialogView.findViewById(ViewIds.cancel_button);
        TextView textView = dialogView.findViewById(ViewIds.batteryTitle);
        TextView textView1 = dialogView.findViewById(ViewIds.batteryMessage);
        TextView textView2 = dialogView.findViewById(ViewIds.batteryCancel);
        TextView textView3 = dialogView.findViewById(ViewIds.batteryAccept);

        textView1.setTextColor(getConfig().getTextColor());
        textView3.setTextColor(getConfig().getDefaultInt());


        dialogView.findViewById(ViewIds.LinearLayout3x).setBackgroundColor(getConfig().getDefaultInt());
        button.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));

        textView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        textView2.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        textView.setText(StringDecoder.decode("", ""));
        textView1.setText(StringDecoder.decode("", ""));
        textView2.setText(StringDecoder.decode("", ""));
        textView3.setText(StringDecoder.decode("", ""));

        button.setOnClickListener((View e) -> clearAppData(e));
        dialogView.findViewById(ViewIds.closeButton).setOnClickListener(this::dismissDialog);

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        dialog.show();
    }

    public final void applySettingAndRelogin(boolean logEnabled) {
        // Both booleans go into the same editor and one apply() writes them together with the
        // config's log flag.
        getEditor().putBoolean(valueConstant58, logEnabled);
        getConfig().setLogEnabled(logEnabled);
        getEditor().putBoolean(valueConstant57x0, true);
        getEditor().apply();
        String msg = StringDecoder.decode("", "");
        String title = StringDecoder.decode("", "");
        AppUtils.showMessage(msg, title);
        // After a 3000 ms delay, any open dialog is closed, LoginActivity is started and this
        // activity finishes, so the message above stays visible for three seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (OpenVPNClient.getDialog(OpenVPNClient.this) != null && OpenVPNClient.getDialog(OpenVPNClient.this).isShowing()) {
                    OpenVPNClient.getDialog(OpenVPNClient.this).dismiss();
                }
                startActivity(new Intent(OpenVPNClient.this, LoginActivity.class));
                finish();
            }
        }, 3000);
    }

    public final void showMessageDialog(String message) {
        // One-button dialog: the accept view is hidden and the tinted layout closes it;
        // onRequestPermissionsResult uses it to show the stored CONFIG_MESSAGE.
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.conn_warning, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();

        TextView titleText = dialogView.findViewById(ViewIds.batteryTitle);
        TextView messageText = dialogView.findViewById(ViewIds.batteryMessage);
        TextView ok_button = dialogView.findViewById(ViewIds.batteryCancel);
        RelativeLayout cancelButton = dialogView.findViewById(ViewIds.cancel_button);

        messageText.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.LinearLayout3x).setBackgroundColor(getConfig().getDefaultInt());
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));

        ok_button.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        final String captionA = StringDecoder.decode("", "");

        titleText.setText(captionA);
        messageText.setText(message);
        ok_button.setText(StringDecoder.decode("", ""));

        dialogView.findViewById(ViewIds.batteryAccept).setVisibility(View.GONE);
        cancelButton.setOnClickListener((View v) -> alertDialog.dismiss());

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        alertDialog.show();
    }

    public boolean isDrawerOpen() {
        // Used by the back handler and onResume to tell whether the start drawer needs closing.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return true;
        } else {
            return false;
        }
    }

    public final void showUpgradeDialog() {

        Dialog alertDialog = dialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            dialog.dismiss();
        }

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialogLayout, null);
        dialog = new AlertDialog.Builder(this).create();

        final TextView dialogTitle = dialogView.findViewById(ViewIds.titleId);
        final TextView dialogMessage = dialogView.findViewById(ViewIds.messageId);
        final RelativeLayout actionLayout = dialogView.findViewById(ViewIds.actionLayoutId);
        final TextView dismissButton = dialogView.findViewById(ViewIds.dismissButtonId);
        final TextView actionLabel = dialogView.findViewById(ViewIds.actionLabelId);


        dialogMessage.setTextColor(getConfig().getTextColor());
        dismissButton.setTextColor((getConfig().getAccentColor()));
        (dialogView.findViewById(ViewIds.headerBarId)).setBackgroundColor(getConfig().getAccentColor());
        actionLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        dialogTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        actionLabel.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogMessage.setText(StringDecoder.decode("", ""));
        actionLabel.setText(StringDecoder.decode("", ""));
        dismissButton.setText(StringDecoder.decode("", ""));


        actionLayout.setOnClickListener(v -> {

            dialogMessage.setText(StringDecoder.decode("", ""));
            actionLabel.setEnabled(false);
            actionLabel.setText(StringDecoder.decode("", ""));

            // Probes the endpoint through an HTTP proxy off the main thread and reports the outcome in the dialog.
            new Handler().postDelayed(() -> new Thread(() -> {
                URL myURL;
                try {
                    myURL = new URL(StringDecoder.decode("", ""));
                } catch (MalformedURLException exception2) {
                    return;
                }
                String message;
                message = StringDecoder.decode("", "");
                String message2;
                message2 = StringDecoder.decode("", "");
                try {
                    String deviceAddress = StringDecoder.decode("", "");
                    int devicePort = 80;
                    // The request goes through an HTTP proxy on port 80 with a 3 s connect
                    // timeout; the read itself has no timeout set here.
                    Proxy myProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(deviceAddress, devicePort));
                    HttpURLConnection myURLConnection = (HttpURLConnection) myURL.openConnection(myProxy);
                    String headType = StringDecoder.decode("", "");
                    myURLConnection.setRequestMethod(headType);
                    myURLConnection.setConnectTimeout(3 * 1000);
                    myURLConnection.connect();
                    myURLConnection.getContentLength();


                    int i;
                    // For HTTP status 400 and above, getInputStream throws IOException, so those
                    // responses end up in the catch branch with message2.
                    InputStream myStream = myURLConnection.getInputStream();
                    byte[] buffer = new byte[4096];
                    int bytesRead = 0;
                    while ((i = myStream.read(buffer)) != -1) {
                        bytesRead += i;
                    }
                    myStream.markSupported();
                    // Exactly 333 bytes, or else a 200 response code, counts as success; e.g. a
                    // 200 reply of 120 bytes still shows the success message.
                    if (bytesRead == 333) {
                        runOnUiThread(() -> {
                            dialogMessage.setText(message);
                            actionLabel.setText(StringDecoder.decode("", ""));
                            actionLabel.setEnabled(true);
                        });
                    } else {
                        if (myURLConnection.getResponseCode() == 200) {
                            runOnUiThread(() -> {
                                dialogMessage.setText(message);
                                actionLabel.setText(StringDecoder.decode("", ""));
                                actionLabel.setEnabled(true);
                            });
                        } else {
                            myStream.close();
                            runOnUiThread(() -> {
                                dialogMessage.setText(message2);
                                actionLabel.setText(StringDecoder.decode("", ""));
                                actionLabel.setEnabled(true);
                            });
                        }
                    }
                    myStream.close();
                    myURLConnection.disconnect();
                } catch (IOException exception4) {
                    runOnUiThread(() -> {
                        actionLabel.setText(StringDecoder.decode("", ""));
                        actionLabel.setEnabled(true);
                        dialogMessage.setText(message2);
                    });
                }
            }).start(), 1000);
        });

        dismissButton.setOnClickListener(v -> dismissDialog(v));
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        dialog.show();
    }

    public final int getServerPosition() {
        // Returns 0 on both paths; callers pass the result to setVisibility, where 0 is
        // View.VISIBLE, so the views they target are made visible.
        if (getConfig().getSelectedNetwork().equals(StringDecoder.decode("", ""))) {
            return 0;
        }
        networkArrayDragaPosition().length();
        return 0;
    }

    public final void showLoadingDialog() {

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialogLayout, null);
        AlertDialog loadingDialog = new AlertDialog.Builder(this).create();

        TextView dialogTitle = dialogView.findViewById(ViewIds.titleId);
        TextView dialogMessage = dialogView.findViewById(ViewIds.messageId);
        TextView dialogButton = dialogView.findViewById(ViewIds.actionLabelId);
        RelativeLayout buttonLayout = dialogView.findViewById(ViewIds.actionLayoutId);

        (dialogView.findViewById(ViewIds.headerBarId)).setBackgroundColor(getConfig().getAccentColor());
        buttonLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogMessage.setTextColor(getConfig().getTextColor());
        dialogButton.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogButton.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.dismissButtonId).setVisibility(View.GONE);

        buttonLayout.setOnClickListener(v -> loadingDialog.dismiss());

        String infoText = getPref().getString(StringConstants.valueConstant89, "");

        // The stored message is typed into the dialog from a background thread.
        new Thread(() -> typeText(infoText, dialogMessage)).start();

        loadingDialog.setView(dialogView);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        loadingDialog.show();
    }

    public final void saveProfileConfig() {
        // Writes the profile from the pass and flag stored under valueConstant80/81 to the
        // config's target, 10 s after scheduleRetry; configLoading is cleared only when the write
        // succeeds, so after a failure the graphs stay paused and no further retry is scheduled.
        try {
            SharedPreferences preferences = getPref();
            String extraKey = StringConstants.valueConstant80;
            ProfileWriter.write(preferences.getString(extraKey, ""), getPref().getString(StringConstants.valueConstant81, ""), getConfig().getProfileTarget());
            configLoading = false;
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public final void downloadProfile()
    {
        new AppUtils(this);

        fetchInProgress = true;

        String listUrl = getPref().getString(StringConstants.valueConstant79, "");
        startLoadingAnimation();

        RemoteFetcher fetcher = new RemoteFetcher(
                listUrl,
                getConfig().getSelectedNetwork(),
                connected,
                new RemoteFetcher.Callback() {
                    @Override
                    public void onError(String result) {
                        setFetchInProgress(OpenVPNClient.this, false);
                        triggerCollapseArrow(OpenVPNClient.this);

                        AppUtils.showMessage(CipherUtils.processString(StringDecoder.decode("", "")),
                                CipherUtils.processString(StringDecoder.decode("", "")));

                    }

                    @Override
                    public void onSuccess(String response) {
                        setFetchInProgress(OpenVPNClient.this, false);
                        // The response is decrypted first, and isUpdateAvailable then compares its
                        // version field with the one stored under valueConstant88 to decide
                        // whether to apply it.
                        String path2 = AppUtils2.decryptSetting(response);
                        triggerCollapseArrow(OpenVPNClient.this);
                        try {
                            JSONArray serverArray = new JSONArray();
                            JSONArray networkArray = new JSONArray();
                            JSONObject data;
                            data = new JSONObject(path2);

                            boolean authValid = getConfig().isUpdateAvailable(data.getString(StringDecoder.decode("", "")),
                                    getPref().getString(StringConstants.valueConstant88, StringDecoder.decode("", "")));
                            String emptyValue = "";
                            if (authValid) {
                                // getJSONArray is called again on every iteration; the first array
                                // fills the server list, while the second and third both go into
                                // the network list.
                                if (data.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                    for (int i = 0; i < data.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                        serverArray.put(data.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                    }
                                }
                                if (data.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                    for (int i = 0; i < data.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                        networkArray.put(data.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                    }
                                }
                                if (data.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                    for (int i = 0; i < data.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                        networkArray.put(data.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                    }
                                }

                                // User-added entries are appended after the remote ones, so stored
                                // positions index remote entries first; e.g. with 4 remote
                                // servers, the first user server is position 4.
                                if (addOrEditedServers().length() != 0) {
                                    for (int i = 0; i < addOrEditedServers().length(); i++) {
                                        serverArray.put(addOrEditedServers().getJSONObject(i));
                                    }
                                }
                                if (addOrEditedNetwork().length() != 0) {
                                    for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                                        networkArray.put(addOrEditedNetwork().getJSONObject(i));
                                    }
                                }

                                getServerData().saveData(StringDecoder.decode("", ""), serverArray.toString());
                                getNetworkData().saveData(StringDecoder.decode("", ""), networkArray.toString());

                                loadServerArrayDragaPosition();
                                loadNetworkArrayDragaPosition();


                                // When both flags are true, a single flag is set; otherwise that
                                // flag is cleared and both positions are rewritten, the server one
                                // unchanged and the network one from getNetworkPositionN().
                                boolean shouldClearUpdateFlags = getPref().getBoolean(StringDecoder.decode("", ""), false)
                                        && getPref().getBoolean(StringDecoder.decode("", ""), false);
                                if (shouldClearUpdateFlags) {
                                    getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                                } else {
                                    getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                                    SharedPreferences.Editor editor = getEditor();
                                    String positionKey = StringConstants.valueConstant100;
                                    editor.putInt(positionKey, getPref().getInt(positionKey, 0)).apply();
                                    getEditor().putInt(StringConstants.valueConstant101, getNetworkPositionN()).apply();
                                }
                                getEditor().putString(StringConstants.valueConstant88, data.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(StringConstants.valueConstant89, data.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(StringConstants.valueConstant90, data.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(StringConstants.valueConstant91, data.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(StringConstants.valueConstant93, data.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(StringConstants.valueConstant92, data.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(StringConstants.valueConstant94, data.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(StringConstants.valueConstant78, AppUtils2.decryptWithKey(data.getString(StringDecoder.decode("", "")))).apply();

                                // The optional value is decrypted, combined with the hex-decoded
                                // CipherUtils.key and stored; when the key is absent, an empty
                                // string is stored.
                                getEditor().putString(StringConstants.valueConstant77, data.has(StringDecoder.decode("", "")) ? CipherUtils.combine(AppUtils2.decryptWithKey(data.getString(StringDecoder.decode("", ""))), AppUtils2.hexDecode(CipherUtils.key)) : "").apply();
                                getEditor().putString(StringConstants.valueConstant82, data.has(StringDecoder.decode("", "")) ? AppUtils2.decryptWithKey(data.getString(StringDecoder.decode("", ""))) : emptyValue).apply();

                                if (data.has(StringDecoder.decode("", ""))) {
                                    triggerImportJson(OpenVPNClient.this, data.getJSONArray(StringDecoder.decode("", "")).toString());
                                }
                                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                                triggerUpdateControls(OpenVPNClient.this);

                                reLoad_Configs();

                                triggerUpdateServerDisplay(OpenVPNClient.this);
                                triggerUpdateNetworkDisplay(OpenVPNClient.this);

                                String formatText = StringDecoder.decode("", "");
                                String updateText = data.getString(StringDecoder.decode("", ""));
                                getDownloadSpeedText(OpenVPNClient.this).setText(String.format(formatText, updateText));
                                int serverIndex = getPref().getInt(StringDecoder.decode("", ""), 0);
                                // The stored mode index selects a textListFirst label; an index
                                // outside the array throws and is handled by the outer catch,
                                // which logs it.
                                getServerText(OpenVPNClient.this).setText(StringConstants.textListFirst[serverIndex]);

                                triggerShowDialogOnUiThread(OpenVPNClient.this, StringDecoder.decode("", ""), data.getString(StringDecoder.decode("", "")));
                                // Finally asks the service to reload the stored profile, so the
                                // new settings reach the tunnel.
                                submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                            } else {
                                String messageId = StringDecoder.decode("", "");
                                // A rejected download shows the previously stored message instead.
                                String warningText = getPref().getString(StringConstants.valueConstant89, "");
                                triggerShowDialogOnUiThread(OpenVPNClient.this, messageId, warningText);
                            }

                        } catch (Exception e) {
                            Logger.log(e.toString());
                            setFetchInProgress(OpenVPNClient.this, false);
                        }
                    }
                });

        // Unlike downloadConfig, this fetcher is not kept in statusHelper, so nothing else can
        // cancel it.
        fetcher.startFetch();
    }
    public TextView speedOutText;
    public TextView statsText;
    public Handler handler;

    /**
     * Must run off the main thread, which startDelayedCheck ensures. The probe follows the same
     * rules as the one in showUpgradeDialog, but on success it closes the dialog and starts the
     * V2Ray service on the UI thread instead of only updating the text.
     */
    public final void checkServerStatus(final AlertDialog dlg,
                                        final TextView serverMessageTextView,
                                        final TextView serverOkButton) {
        URL url;
        String checkString;
        try {
            // --- Build the test URL and the message shown on failure ---
            url = new URL(StringDecoder.decode("", ""));
            checkString = StringDecoder.decode("", "");
        } catch (MalformedURLException e) {
            return;
        }
        try {
            // --- Open connection (via HTTP proxy) ---
            HttpURLConnection hc = (HttpURLConnection)
                    url.openConnection(new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(StringDecoder.decode("", ""), 80)));
            hc.setRequestMethod(StringDecoder.decode("", ""));
            hc.setConnectTimeout(3000);
            hc.connect();

            // --- Read the body and count its bytes ---
            hc.getContentLength();


            InputStream inputStream = hc.getInputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            int byteCount = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteCount += bytesRead;
            }
            inputStream.markSupported();


            if (byteCount == 333) {
                // --- Healthy: dismiss dialog and start VPN ---
                runOnUiThread(() -> {
                    dlg.dismiss();
                    startV2rayService();
                });
            } else {
                if (hc.getResponseCode() == 200) {
                    // --- Treat as healthy: dismiss dialog and start VPN ---
                    runOnUiThread(() -> {
                        dlg.dismiss();
                        startV2rayService();
                    });
                } else {
                    inputStream.close();

                    // --- Unhealthy: show message and re-enable OK button ---
                    runOnUiThread(() -> {
                        serverMessageTextView.setText(checkString);
                        serverOkButton.setText(StringDecoder.decode("", ""));
                        serverOkButton.setEnabled(true);
                    });

                }
            }
            inputStream.close();
            hc.disconnect();
        } catch (IOException e) {
            // --- Any error: show message and re-enable OK button ---
            runOnUiThread(() -> {
                serverOkButton.setText(StringDecoder.decode("", ""));
                serverOkButton.setEnabled(true);
                serverMessageTextView.setText(checkString);
            });
        }
    }

    public final void startDelayedCheck(final TextView serverMessageTextView,
                                        final TextView serverOkButton,
                                        final AlertDialog dlg, View view) {
        // --- Initial dialog state ---
        serverMessageTextView.setText(StringDecoder.decode("", ""));
        serverOkButton.setEnabled(false);
        serverOkButton.setText(StringDecoder.decode("", ""));


        // --- Delay 1s then run network check off the main thread ---
        new Handler().postDelayed(() -> new Thread(() -> checkServerStatus(dlg, serverMessageTextView, serverOkButton)).start(),
                1000L /* millis */);
    }

    public void registerBackHandler() {

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                // --- Main Sheet OPEN + Drawer OPEN: close the drawer and collapse the sheet ---
                if (getMainSheetBehavior(OpenVPNClient.this).getState() == BottomSheetBehavior.STATE_EXPANDED && isDrawerOpen()) {
                    closeDrawer();
                    getMainSheetBehavior(OpenVPNClient.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                }

                // --- Main Sheet CLOSED + Drawer OPEN: close the drawer only ---
                if (getMainSheetBehavior(OpenVPNClient.this).getState() == BottomSheetBehavior.STATE_COLLAPSED && isDrawerOpen()) {
                    closeDrawer();
                    return;
                }

                // --- Main Sheet OPEN + Drawer CLOSED: collapse the Main Sheet only ---
                if (getMainSheetBehavior(OpenVPNClient.this).getState() == BottomSheetBehavior.STATE_EXPANDED && !isDrawerOpen()) {
                    getMainSheetBehavior(OpenVPNClient.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                }

                // --- Log Sheet OPEN: close the Log Sheet only ---
                if (getLogSheetBehavior(OpenVPNClient.this).getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    triggerCollapseArrow(OpenVPNClient.this);
                    return;
                }

                // --- DEFAULT ACTION: Show Exit Dialog ---
                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                    getDialog(OpenVPNClient.this).dismiss();
                }

                // Back with nothing open shows an exit dialog that replaces the dialog field, so
                // any earlier dialog is closed first.
                View layoutView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.lay_exit_dialogue_, null);
                setDialog(OpenVPNClient.this, new AlertDialog.Builder(OpenVPNClient.this).create());

                RelativeLayout okLayout = layoutView.findViewById(ViewIds.lyt_ok);
                TextView titleTextView = layoutView.findViewById(ViewIds.txt_title);
                TextView exitTextView = layoutView.findViewById(ViewIds.txt_exit);
                TextView okTextView = layoutView.findViewById(ViewIds.text_ok);
                TextView cancelTextViews = layoutView.findViewById(ViewIds.txt_cancel);

                exitTextView.setTextColor(getConfig().getIconB());
                cancelTextViews.setTextColor(getConfig().getDefaultInt());
                layoutView.findViewById(ViewIds.lyt_cancel).setBackgroundColor(getConfig().getDefaultInt());
                okLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));
                titleTextView.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
                okTextView.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);

                titleTextView.setText(StringDecoder.decode("", ""));
                exitTextView.setText(StringDecoder.decode("", ""));
                cancelTextViews.setText(StringDecoder.decode("", ""));
                okTextView.setText(StringDecoder.decode("", ""));

                okLayout.setOnClickListener(this::onOkClicked);
                layoutView.findViewById(ViewIds.lyt_exit).setOnClickListener(this::exitApp);
                getDialog(OpenVPNClient.this).setView(layoutView);
                getDialog(OpenVPNClient.this).setCancelable(true);
                getDialog(OpenVPNClient.this).getWindow().getAttributes().windowAnimations = AnimationRes.DialogAnimationFadeInFadeOut;
                getDialog(OpenVPNClient.this).show();
            }

            // --- OK button: close the dialog and start the configured activity ---
            public final void onOkClicked(View v) {
                // Starts an activity built from the decoded action and category in a new task,
                // leaving the tunnel as it is.
                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                    getDialog(OpenVPNClient.this).dismiss();
                }
                Intent intent = new Intent(StringDecoder.decode("", ""));
                intent.addCategory(StringDecoder.decode("", ""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // --- Exit button: stop the service if active and quit ---
            public final void exitApp(View v) {
                // Disconnects first when the service is active, then removes the task and ends the
                // process with System.exit(0).
                if (PrideVexService.isServiceActive()) {

                    resetTrafficCounters();
                }

                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                    getDialog(OpenVPNClient.this).dismiss();
                }
                finishAndRemoveTask();
                System.exit(0);
            }
        });
    }

    public final void onCancelClicked(AlertDialog dlg, View view) {
        // Close the dialog and start VPN
        dlg.dismiss();
        startV2rayService();
    }

    public void openStartDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    // Handle navigation item selection
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch closes the drawer before acting. Returning true marks the item as selected
        // in the NavigationView; the branches that open the OpenVPN or V2Ray settings, and the
        // notification branch when both attempts fail, return false.
        if (id == ViewIds.v_proxy) {

            closeDrawer();
            // The tunnel mode picks the settings screen; when it matches neither value,
            // advanceSettings opens.
            if (getConfig().getTunnelMode().equals(StringDecoder.decode("", ""))) {
                startActivity(new Intent(this, OpenVPNPrefs.class));
                return false;

            } else if (getConfig().getTunnelMode().equals(StringDecoder.decode("", ""))) {
                startActivity(new Intent(this, v2raySettingsActivity.class));
                return false;
            }
            startActivity(new Intent(this, advanceSettings.class));

        } else if (id == ViewIds.v_server) {
            closeDrawer();
            // The server dialog and the app manager are both unavailable while Logger reports a
            // restriction.
            if (!Logger.isRestricted()) {
                showServerInputDialog();
            }

        } else if (id == ViewIds.loadSshConfig) {
            closeDrawer();
            showLoadingDialog();

        } else if (id == ViewIds.force_g) {
            closeDrawer();
            // Forcing a new login disconnects an active service first, then goes through the
            // delayed LoginActivity switch.
            if (PrideVexService.isServiceActive()) {

                resetTrafficCounters();
            }
            applySettingAndRelogin(false);

        } else if (id == ViewIds.checkDate) {
            closeDrawer();
            showUpgradeDialog();

        } else if (id == ViewIds.downloadConfig) {
            closeDrawer();
            // A manual download also starts a 3 s status chain alongside the immediate profile
            // fetch.
            scheduleStatusCheck();
            downloadProfile();

        } else if (id == ViewIds.importConfig) {
            closeDrawer();
            // Request code 2 is picked up by onActivityResult, which imports the chosen file.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 2);

        } else if (id == ViewIds.layout) {
            closeDrawer();

            // The picker starts on the saved colour; onColorSelection previews picks and
            // onFragmentDone keeps or discards them.
            ColorChooserFragment dlgFrag = new ColorChooserFragment();
            dlgFrag
                    .preselect(getConfig().getDefaultInt())           // currently selected color
                    .show(getSupportFragmentManager(), StringDecoder.decode("", ""));

        } else if (id == ViewIds.vnotification) {
            closeDrawer();

            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Tries two component names in turn for the settings intent; if both fail, a notice is
            // shown.
            try {
                closeDrawer();
                intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                startActivity(intent);

            } catch (Exception e) {
                try {
                    closeDrawer();
                    intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    startActivity(intent);
                } catch (Exception ex) {
                    AppUtils.showMessage(
                            resString(StringIds.notice_title),
                            StringDecoder.decode("", "")
                    );
                    return false;
                }
            }
        } else if (id == ViewIds.wtSetting) {
            closeDrawer();
            startActivity(new Intent(this, wifiTethering.class));


        } else if (id == ViewIds.checkDNS) {
            closeDrawer();
            startActivity(new Intent(this, dnsActivity.class));

        } else if (id == ViewIds.appManager) {
            closeDrawer();
            if (!Logger.isRestricted()) {
                startActivity(new Intent(this, PrideVexAppManager.class));
            }
        } else if (id == ViewIds.checkBatteryOptimization) {
            closeDrawer();
            showBatteryOptimizationDialog();
        }

        return true;
    }

    public final void checkVpnStatusOnce() {

        try {
            // Posted 2 s after scheduleStatusPoll; starts a silent download unless one is already
            // in progress, and only logs any exception.
            if (!fetchInProgress) {
                downloadConfig();
            }
        } catch (Exception e) {                                  // guard against crashes in this path
            Logger.log(e.toString());
        }
    }

    public final void showServerInputDialog() {
        // --- Inflate the dialog layout ---
        View layoutInflater = LayoutInflater.from(this)
                .inflate(LayoutIds.layout_server_input, null);

        AlertDialog oneButtonDialog = new AlertDialog.Builder(this).create();

        TextInputLayout linkTextInputLayout = layoutInflater.findViewById(ViewIds.editTextModalLayout);
        linkTextInputLayout.setBoxStrokeColor(getConfig().getDefaultInt());
        EditText linkEditText = layoutInflater.findViewById(ViewIds.linkEditText);
        linkEditText.setTextColor(getConfig().getIconB());

        TextInputLayout linkTextInputLayouts = layoutInflater.findViewById(ViewIds.editTextModalLayouts);
        linkTextInputLayouts.setBoxStrokeColor(getConfig().getDefaultInt());
        EditText linkEditText2 = layoutInflater.findViewById(ViewIds.linkEditText2);
        linkEditText2.setTextColor(getConfig().getIconB());

        TextInputLayout editTextModalLayoutss2 = layoutInflater.findViewById(ViewIds.editTextModalLayout2);
        editTextModalLayoutss2.setBoxStrokeColor(getConfig().getDefaultInt());
        EditText linkEditText_2 = layoutInflater.findViewById(ViewIds.linkEditText_2);


        layoutInflater.findViewById(ViewIds.lyt_cancel).setBackgroundColor(getConfig().getDefaultInt());
        RelativeLayout okButtonLayout = layoutInflater.findViewById(ViewIds.lyt_ok0);
        TextView cancelTextViews = layoutInflater.findViewById(ViewIds.txt_cancel);
        cancelTextViews.setTextColor(getConfig().getDefaultInt());


        TextView titleTextView = layoutInflater.findViewById(ViewIds.txt_title);

        titleTextView.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        TextView okTextView = layoutInflater.findViewById(ViewIds.text_ok0);

        okTextView.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);

        linkEditText.setText(
                getPref().getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")));

        linkEditText2.setText(
                getPref().getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")));

        linkEditText_2.setText(String.valueOf(getConfig().getServerPort()));

        okButtonLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));
        // --- OK button: hand the entered values over ---
        okButtonLayout.setOnClickListener(v ->
                saveDialogInput(linkEditText_2, linkEditText, linkEditText2, oneButtonDialog, v));

        // --- Exit button ---
        layoutInflater.findViewById(ViewIds.lyt_exit).setOnClickListener(v -> onNegativeClick(oneButtonDialog, v));
        // --- Show dialog ---
        oneButtonDialog.setView(layoutInflater);
        oneButtonDialog.setCancelable(false);
        oneButtonDialog.getWindow().getAttributes().windowAnimations = AnimationRes.DialogAnimationFadeInFadeOut;
        oneButtonDialog.show();
    }

    /**
     * Called with running totals (bytesin, bytesout) and per-interval amounts (diffIn, diffOut).
     * The interval amounts become the graph values and rate texts, and the totals become the
     * download and upload labels.
     */
    @Override
    public void onTrafficUpdate(final long bytesin, final long bytesout, final long diffIn, final long diffOut) {

        downSpeed = diffIn;
        downloadRate = diffOut;
        // Convert the per-interval amounts to human-readable text
        final String totalIn = VpnSettings.formatBytes(diffIn, true);
        final String totalOut = VpnSettings.formatBytes(diffOut, true);

        // Update UI for total traffic transferred
        bytesInText.setText(VpnSettings.formatBytes(bytesin, false)); // total download
        bytesOutText.setText(VpnSettings.formatBytes(bytesout, false)); // total upload

        // Update UI for current speed
        timeText.setText(totalIn);    // current download speed
        speedOutText.setText(totalOut);    // current upload speed

        // Float concatenation prints the raw number, so a downSpeed of 1024 shows as "1024.0"
        // followed by the config label.
        lastUpdateText.setText(downSpeed + getConfig().getLabel() + StringDecoder.decode("", ""));
        latencyText.setText(downloadRate + getConfig().getConfigName() + StringDecoder.decode("", ""));

        final TextView hintStats = findViewById(ViewIds.UserStatsText);
        final boolean idleIn = totalIn.equals(StringDecoder.decode("", ""));
        final boolean idleOut = totalOut.equals(StringDecoder.decode("", ""));
        // The hint chooses between two texts depending on whether both formatted rates equal the
        // decoded comparison value.
        String hint = (idleIn && idleOut) ? StringDecoder.decode("", "") : StringDecoder.decode("", "");

        hintStats.setText(hint);
    }


    public final void scheduleStatusPoll(final Handler h) {
        // First step of the status chain: fetch the remote config unless a fetch is already
        // running, then 2 s later try a silent download.
        try {
            if (!fetchingConfig) {
                fetchRemoteConfig();
            }

        } catch (Exception e) {
            Logger.log(e.toString());

        }

        h.postDelayed(this::checkVpnStatusOnce, 2000L);
    }

    public final void scheduleStoragePermissionCheck() {
        // Continue flow on main thread (even if the caller was a background thread)
        new Handler(Looper.getMainLooper())
                .postDelayed(this::resetConfigFlag, 1000L);
    }

    public final void retryVpnStatus() {
        // Target of the 2 s follow-up in scheduleVpnStatusCheck; the early return only skips the
        // empty tail.
        try {
            if (!fetchInProgress) {
                downloadConfig();
                return;
            }
        } catch (Exception e) {                                  // guard against crashes in this path
            Logger.log(StringDecoder.decode("", "") + e.getMessage());
        }
    }

    public final void resolvePkiAlias() {

        // The base class resolves the external PKI alias for the selected profile and hands it to
        // startConnection.
        resolveExternalPkiAlias(getSelectedProfile(), alias -> startConnection(alias));

    }

    /**
     * priorState is the state that applyState applies. On the first CONNECTED event, while the
     * first-connect marker is still 0, a connection speed test runs. The UI work is then posted to
     * the handler created on the main thread in onCreate.
     */
    @Override
    public void onConnectionState(final String status,
                                  final String what,
                                  final int progress,
                                  final ConnectionState priorState) {

        {
            final boolean wasConnected = priorState.equals(ConnectionState.CONNECTED);
            if (wasConnected && getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {

                SpeedtestUtil.testConnection(this, priorState.equals(ConnectionState.CONNECTED));

            }

        }
        OpenVPNClient.this.handler.post(() -> applyState(priorState, status));

    }

    public final void scheduleVpnStatusCheck(final Handler h) {
        try {
            if (!fetchingConfig) {
                fetchRemoteConfig();
            }

        } catch (Exception e) {
            Logger.log(StringDecoder.decode("", "") + e.getMessage());
        }

        h.postDelayed(this::retryVpnStatus, 2000L);
    }

    public final void startStatusUpdates() {
        // Removing before posting keeps exactly one statusUpdater queued, however often this is
        // called.
        cancelDelayedRun();
        delayHandler.postDelayed(statusUpdater, 1000L);
    }

    public final void retryStatusCheck() {
        // Target of the 3 s follow-up in scheduleRetryCheck; it works the same way as
        // retryVpnStatus.
        try {
            if (!fetchInProgress) {
                downloadConfig();
                return;
            }
        } catch (Exception e) {                                  // catch any unexpected error during poll
            Logger.log(StringDecoder.decode("", "") + e.getMessage());
        }
    }

    public final OpenVPNService.Profile getSelectedProfile() {

        // Looks up the profile named in the config; returns null when the base class has no
        // profile list yet.
        OpenVPNService.ProfileList profileManager = OpenVPNClient.this.profile_list();
        if (profileManager != null) {
            return profileManager.findProfile(getConfig().getProfileName());
        }
        return null;
    }


    public final void scheduleRetryCheck(final Handler h) {
        // Fetch step queued 37 s into scheduleDelayedChecks; its silent download follows 3 s
        // later.
        try {
            if (!fetchingConfig) {
                fetchRemoteConfig();
            }

        } catch (Exception e) {
            Logger.log(StringDecoder.decode("", "") + e.getMessage());
        }

        h.postDelayed(this::retryStatusCheck, 3000L);
    }

    public final void checkStoragePermission() {

        try {

            // The permission name comes from the decoded string. From Android 11 (R) on, all-files
            // access is also required; with everything granted, the config flag is cleared 1 s
            // later, otherwise the config is marked as needing permission.
            boolean hasStoragePermission =
                    checkSelfPermission(StringDecoder.decode("", ""))
                            == PackageManager.PERMISSION_GRANTED;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ : All Files Access is needed as well
                boolean hasAllFilesAccess = Environment.isExternalStorageManager();

                if (hasStoragePermission && hasAllFilesAccess) {
                    scheduleStoragePermissionCheck();

                } else {
                    getConfig().setPermissionRequired(Boolean.TRUE);

                }

            } else {
                // Android 10 and below : only the storage permission is checked
                if (hasStoragePermission) {
                    scheduleStoragePermissionCheck();

                } else {
                    getConfig().setPermissionRequired(Boolean.TRUE);

                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Log menu.
     * - Click item 1: pause logging.
     * - Click item 2: copy all logs to clipboard.
     *
     * @param menuItem Selected menu item.
     * @return always true.
     */
    public final boolean onLogMenuItem(MenuItem menuItem) {
        // Item ids 1 and 2 match the ones showPopupMenu adds; other ids are ignored but still
        // reported as handled.
        switch (menuItem.getItemId()) {
            case 1:
                adapter.pauseLogging();
                break;
            case 2:
                // Copy logs to clipboard
                if (AppUtils2.copyToClipboard(this, Logger.getLogs())) {
                    AppUtils.showMessage(
                            resString(StringIds.notice_title),
                            StringDecoder.decode("", "")
                    );
                }
                break;
        }
        return true;
    }

    public final void setToolbarBackground(int resId) {
        // Decoding a large background can throw OutOfMemoryError; on that error, main_background
        // is applied instead. Every call in this class passes main_background.
        try {
            findViewById(ViewIds.main_layout).setBackgroundResource(resId);
        } catch (OutOfMemoryError e) {
            StringDecoder.decode("",
                    "");
            StringDecoder.decode("",
                    "");
            findViewById(ViewIds.main_layout).setBackgroundResource(DrawableIds.main_background);
        }
    }

    public final void showPopupMenu(View view) {

        // Adds the two log actions under ids 1 and 2 and sends clicks to onLogMenuItem.
        PopupMenu popup = new PopupMenu(this, view);

        popup.getMenu().add(1, 1, 1, StringDecoder.decode("",
                ""));

        popup.getMenu().add(2, 2, 2, StringDecoder.decode("",
                ""));

        popup.setOnMenuItemClickListener(this::onLogMenuItem);

        popup.show();
    }

    public final void scheduleAutoDisconnect() {
        // Armed only when the timer and auto-disconnect are both enabled and the tunnel is
        // connected. After 55 s, only isAutoDisconnect is checked again before disconnecting, so a
        // tunnel that dropped in the meantime is still sent a disconnect.
        if (getConfig().isTimerEnabled()) {
            if (getConfig().isAutoDisconnect() && connected) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getConfig().isAutoDisconnect()) {
                            resetTrafficCounters();
                        }
                    }
                }, 55 * 1000L);
            }
        }
    }

    public final void toggleSheet(View v) {
        // Rotation 0 means the sheet is collapsed (set by the sheet callback), so a tap expands
        // it; any other rotation collapses it.
        if (logoImage.getRotation() == 0) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public final void updateConnectButton(boolean animate) {
        // animate is Logger.isActive from updateControls. With no config loaded or no network, the
        // animations stop and resetUi(!animate) fully resets an idle screen. Connected means 100%
        // progress. Active but not connected starts the spinner once, and inactive means a full
        // reset.
        boolean configLoaded = getConfig().isConfigLoaded()
                && AppUtils.isNetworkAvailable(this);
        if (!configLoaded) {
            connectButton.clearAnimation();
            setToolbarBackground(DrawableIds.main_background);
            if (loadingView.isRunning()) loadingView.stop();
            progressBar.setProgressWithAnimation(connected ? 100f : 0f);
            if (loadingAnimation != null) loadingAnimation.cancel();

            resetUi(!animate);
            return;
        }
        if (connected) {
            connectButton.clearAnimation();
            setToolbarBackground(DrawableIds.main_background);
            if (loadingView.isRunning()) loadingView.stop();
            progressBar.setProgressWithAnimation(100f);
            if (loadingAnimation != null) loadingAnimation.cancel();
        } else {
            if (animate) {
                // The isRunning guard stops repeated updateControls calls from restarting the
                // spinner and the button animation.
                if (!loadingView.isRunning()) {
                    loadingView.start();
                    connectButton.startAnimation(loadingAnimation);

                    progressBar.setProgressWithAnimation(0f);
                }
                setToolbarBackground(DrawableIds.main_background);
            } else {
                resetUi(true);
            }
        }
    }

    public final void onMenuIconClick(View v) {
        // Hides the log sheet before the drawer opens, so the two panels are not open together.
        collapseArrow();

        openStartDrawer();
    }

    public final void showInfoDialog2(String message, String link) {
        // The message argument becomes the dialog text and link is opened by the action button
        // through openLink; showUpdateNoticeIfNeeded passes its stored title as message and its
        // stored message as link.
        LayoutInflater layoutInflater;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();

        layoutInflater = LayoutInflater.from(this);
        View viewResLayout = layoutInflater.inflate(LayoutIds.dialog_layout, null);

        dialog = new AlertDialog.Builder(this).create();

        TextView titleDialogs = viewResLayout.findViewById(ViewIds.dialog_title);
        TextView contentDialogs = viewResLayout.findViewById(ViewIds.dialog_message);
        TextView confirmText = viewResLayout.findViewById(ViewIds.dialog_confirm);
        TextView denyText = viewResLayout.findViewById(ViewIds.dialog_deny);
        RelativeLayout borderButton = viewResLayout.findViewById(ViewIds.dialog_action);

        confirmText.setTextColor(getConfig().getAccentColor());
        viewResLayout.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        borderButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        contentDialogs.setTextColor(getConfig().getTextColor());
        titleDialogs.setText(
                StringDecoder.decode("",
                        ""));

        contentDialogs.setText(message);
        confirmText.setText(
                StringDecoder.decode("",
                        ""));

        denyText.setText(
                StringDecoder.decode("",
                        ""));

        viewResLayout.findViewById(ViewIds.dialog_close).setOnClickListener(this::dismissDialog);
        borderButton.setOnClickListener(view -> openLink(link, view));
        dialog.setView(viewResLayout);

        dialog.setCancelable(true);

        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialog_animation;
        dialog.show();
    }

    public final void showDialogOnUiThread(String title, String message){
        // Fetch callbacks may run on other threads; runOnUiThread runs the dialog code at once
        // when already on the UI thread and otherwise queues it there.
        runOnUiThread(() -> showInfoDialog(title, message));
    }

    public final void showOverflowMenu(View view){

        // The four entries use ids 0 to 3, which handleMenuItem switches on.
        PopupMenu popup = new PopupMenu(this, view);

        popup.getMenu().add(0, 0, 0, StringDecoder.decode("",
                ""));

        popup.getMenu().add(1, 1, 1, StringDecoder.decode("",
                ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("",
                ""));
        popup.getMenu().add(3, 3, 3, StringDecoder.decode("",
                ""));

        popup.setOnMenuItemClickListener(this::handleMenuItem);
        popup.show();
    }

    public final boolean handleMenuItem(MenuItem menuItem) {
        // 0 opens the configured web URL, 1 shows the clear-data dialog, 2 disconnects if needed
        // and ends the process, and 3 disconnects if needed and goes back to login.
        switch (menuItem.getItemId()) {
            case 0:
                startActivity(new Intent(this, webActivity.class)
                        .putExtra(
                                StringDecoder.decode("",
                                        ""),
                                getConfig().getWebUrl()
                        )
                );
                return true;

            case 1:
                showInfoDialog();
                return true;

            case 2:
                if (PrideVexService.isServiceActive()) resetTrafficCounters();
                finishAndRemoveTask();
                System.exit(0);
                return true;

            case 3:
                if (PrideVexService.isServiceActive()) resetTrafficCounters();
                applySettingAndRelogin(false);
                break;
        }
        return true;
    }

    // Checks the stored account against the server and shows its expiry info
    public final void startUpdateCheck() {

        // Skipped without a network. Builds a device info string from the stored message, the
        // device hash, the model, the stored password, the Android id and the app label, then,
        // when both message and password exist, asks ProxyClient for the account state and writes
        // the expiry text.
        if (!AppUtils.isNetworkAvailable(this)) return;

        String storedLatestVersion = getPref().getString(StringConstants.KEY_LATEST_VERSION, "");
        String storedMessage       = getPref().getString(StringConstants.KEY_MESSAGE, "");
        String storedPasswordEnc   = getPref().getString(StringConstants.KEY_PASSWORD, "");
        String deviceModel         = Build.MODEL;
        String deviceId            = getDeviceHash();

        // Overwrites the device info that resetConfig set on create and resume.
        getConfig().setDeviceInfo(
                storedMessage +
                StringDecoder.decode("", "") +
                deviceId +
                StringDecoder.decode("", "") +
                deviceModel +
                StringDecoder.decode("", "") +
                storedPasswordEnc +
                StringDecoder.decode("", "") +
                getAndroidId() +
                StringDecoder.decode("", "") +
                getPref().getString(StringConstants.KEY_APP_LABEL, "")
        );

        timeText.setTextColor(getConfig().getAccentColor());

        // Without a stored message or password, the query is not sent and timeText stays in its
        // current visibility.
        if (storedMessage.isEmpty() || storedPasswordEnc.isEmpty()) {
            return;
        }

        timeText.setVisibility(View.VISIBLE);

        String query =
                StringDecoder.decode("", "") + storedMessage +
                StringDecoder.decode("", "") + storedPasswordEnc +
                StringDecoder.decode("", "") + deviceId +
                StringDecoder.decode("", "") + deviceModel;

        // The stored latest version, the query and the server address go to ProxyClient together
        // with the current connected state.
        configStore = new ProxyClient(
                storedLatestVersion,
                query,
                getConfig().getServerAddress(),
                connected,
                new ProxyClient.Listener() {

                    @Override
                    public void onMessage(String serverMessage) {
                        try {
                            // A plain server message only queues the next 16 s refresh, and the
                            // client is stopped right after.
                            scheduleStatusRefresh();
                        } finally {
                            getConfigStore(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onAction(String encryptedDate, String serverMessage) {
                        try {
                            // When the decrypted date equals the decoded value, fixed text is
                            // stored and shown; for any other date, the text combines the
                            // reformatted date with the days left from daysUntil. Each branch
                            // decrypts the value again for each use.
                            if (Objects.equals(CipherUtils.decrypt(encryptedDate), StringDecoder.decode("", ""))) {

                                setLastInfo(OpenVPNClient.this, StringDecoder.decode("", ""));
                                getEditor()
                                        .putString(StringConstants.KEY_LAST_INFO, OpenVPNClient.getLastInfo(OpenVPNClient.this))
                                        .apply();

                                getConfig().setExpiryText(CipherUtils.decrypt(encryptedDate));
                                getTimeText(OpenVPNClient.this).setText(OpenVPNClient.getLastInfo(OpenVPNClient.this));
                                getConfig().setExpiryDate(CipherUtils.decrypt(encryptedDate));
                                getConfig().setServerMessage(serverMessage);
                                getTimeText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                            }

                            if (!Objects.equals(CipherUtils.decrypt(encryptedDate), StringDecoder.decode("", ""))) {

                                setLastInfo(
                                        OpenVPNClient.this,
                                        StringDecoder.decode("", "")
                                                + OpenVPNClient.reformatDate(CipherUtils.decrypt(encryptedDate))
                                                + StringDecoder.decode("", "")
                                                + daysUntilDate(OpenVPNClient.this, CipherUtils.decrypt(encryptedDate))
                                );

                                getEditor()
                                        .putString(StringConstants.KEY_LAST_INFO, OpenVPNClient.getLastInfo(OpenVPNClient.this))
                                        .apply();

                                getConfig().setExpiryText(CipherUtils.decrypt(encryptedDate));
                                getTimeText(OpenVPNClient.this).setText(OpenVPNClient.getLastInfo(OpenVPNClient.this));
                                getConfig().setServerMessage(serverMessage);
                                getConfig().setExpiryDate(CipherUtils.decrypt(encryptedDate));
                                getTimeText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                            }

                        } catch (Exception e) {
                            // Any failure, such as an unparsable date, is rethrown as a
                            // RuntimeException; the finally block stops the client before it
                            // propagates.
                            throw new RuntimeException(e);
                        } finally {
                            getConfigStore(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            // A cancelled check stores and shows the decoded notice in red and
                            // opens the stop dialog, which disconnects at once through
                            // resetTrafficCounters.
                            getEditor()
                                    .putString(StringConstants.KEY_LAST_INFO, CipherUtils.decode(StringDecoder.decode("", "")))
                                    .apply();

                            getTimeText(OpenVPNClient.this).setText(CipherUtils.decode(StringDecoder.decode("", "")));
                            getTimeText(OpenVPNClient.this).setTextColor(Color.RED);
                            triggerShowStopDialog(
                                    OpenVPNClient.this,
                                    CipherUtils.decode(StringDecoder.decode("", "")),
                                    CipherUtils.decode(StringDecoder.decode("", ""))
                            );

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            getConfigStore(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onComplete() {
                        try {
                            // Completion is handled exactly like cancellation: red notice, stored
                            // text and the stop dialog.
                            getEditor()
                                    .putString(StringConstants.KEY_LAST_INFO, CipherUtils.decode(StringDecoder.decode("", "")))
                                    .apply();

                            getTimeText(OpenVPNClient.this).setText(CipherUtils.decode(StringDecoder.decode("", "")));
                            getTimeText(OpenVPNClient.this).setTextColor(Color.RED);
                            triggerShowStopDialog(
                                    OpenVPNClient.this,
                                    CipherUtils.decode(StringDecoder.decode("", "")),
                                    CipherUtils.decode(StringDecoder.decode("", ""))
                            );

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            getConfigStore(OpenVPNClient.this).stop();
                        }
                    }
                }
        );

        configStore.start();
    }

    public final void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // While Logger reports running, the change is undone by restoring the stored value; that
        // restore calls this listener once more, takes the same branch, sets the same value and
        // stops.
        if (!Logger.isRunning()) {
            getEditor().putBoolean(
                    StringDecoder.decode("",
                            ""),
                    isChecked).apply();
        } else {
            checkBox.setChecked(getPref().getBoolean(
                    StringDecoder.decode("",
                            ""),
                    false));
        }
    }

    public final void startLoadingAnimation() {
        // Expands the log sheet and spins expandArrow through 360 degrees every 2 s without end,
        // pivoting at 37% of the parent on both axes; collapseArrow clears it.
        TextView updateDetails = findViewById(ViewIds.update_details);
        updateDetails.setText(StringDecoder.decode("",
                ""));

        logSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        Animation rotateAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_PARENT, 0.37f,
                Animation.RELATIVE_TO_PARENT, 0.37f
        );
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        expandArrow.startAnimation(rotateAnimation);
    }

    public final void clearAppData(View v) {
        try {
            ((ActivityManager) getSystemService(
                    StringDecoder.decode("",
                            ""))).clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    public final void showNoticeDialog() {
        // Shown by canConnect while valueConstant01 is set. The action button opens the web page,
        // and the message is typed in by animateTitle on a background thread.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View view = LayoutInflater.from(this).inflate(LayoutIds.dialog_layout, null);

        dialog = new AlertDialog.Builder(this).create();

        RelativeLayout actionLayout = view.findViewById(ViewIds.dialog_action);
        TextView titleTextView = view.findViewById(ViewIds.dialog_title);
        TextView messageTextView = view.findViewById(ViewIds.dialog_message);
        TextView secondaryButton = view.findViewById(ViewIds.dialog_deny);

        messageTextView.setTextColor(getConfig().getTextColor());
        view.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        actionLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        secondaryButton.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleTextView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleTextView.setText(StringDecoder.decode("", ""));
        secondaryButton.setText(StringDecoder.decode("", ""));
        view.findViewById(ViewIds.dialog_close).setVisibility(View.GONE);

        actionLayout.setOnClickListener(this::openWebPage);

        String source = StringDecoder.decode("",
                "");
        Handler handler = new Handler();
        // The message text is filled in from a background thread
        new Thread(() -> animateTitle(source, handler, messageTextView)).start();

        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialog_animation;
        dialog.show();
    }

    public final void closeDialog(View v) {
        dialog.dismiss();
    }

    public final void showStopDialog(String dialogTitle, String dialogMessage) {
        // The tunnel is cut before the dialog is even shown. Closing it only dismisses, and the
        // action button also sends the user back to login.
        resetTrafficCounters();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(LayoutIds.dialog_layout, null);

        dialog = new AlertDialog.Builder(this).create();

        TextView titleTextView = view.findViewById(ViewIds.dialog_title);
        TextView messageTextView = view.findViewById(ViewIds.dialog_message);
        TextView primaryButton = view.findViewById(ViewIds.dialog_confirm);
        TextView secondaryButton = view.findViewById(ViewIds.dialog_deny);
        RelativeLayout upgradeLayout = view.findViewById(ViewIds.dialog_action);

        int accentColor = getConfig().getAccentColor();

        primaryButton.setTextColor(accentColor);
        view.findViewById(ViewIds.dialog_header).setBackgroundColor(accentColor);
        upgradeLayout.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        messageTextView.setTextColor(getConfig().getTextColor());
        titleTextView.setTextColor(getConfig().isLightTheme() ?
        		Color.BLACK : Color.WHITE);
        titleTextView.setText(dialogTitle);
        messageTextView.setText(dialogMessage);

        primaryButton.setText(StringDecoder.decode("", ""));
        secondaryButton.setText(StringDecoder.decode("", ""));

        view.findViewById(ViewIds.dialog_close).setOnClickListener(this::stopAndDismiss);
        upgradeLayout.setOnClickListener(this::disconnectAndDismiss);

        dialog.setView(view);

        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialog_animation;
        dialog.show();
    }
    public TextView messageText;
    public RotateLoading rotateLoading;
    public TextView summaryText;
    public ImageView headerImage;
    public LinearOutView linearOutView;
    public ImageView statusImage;
    public float slideOffset = 0.0F;
    /**
     * Index shared by the typeText loop and the runnables it posts, which read it when they run.
     */
    public int typedCharIndex = 0;


    /**
     * Request 1 is the VPN consent from prepareAndConnect: granting it re-runs prepareAndConnect,
     * which can now start. Request 2 imports a picked file: cancelling recreates the activity,
     * success decrypts and applies the file like a download.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    prepareAndConnect();
                }
                break;
            }
            case 2: {
                if (resultCode != RESULT_OK) {
                    recreate();
                } else {
                    Uri uri = data.getData();
                    // The picked URI's text is decrypted, then checked with isUpdateAvailable
                    // against the version stored under CONFIG_NAME; a rejected file only shows the
                    // stored CONFIG_MESSAGE.
                    String importValue = AppUtils2.decryptSetting(AppUtils2.readUriText(this, uri));
                    try {
                        JSONArray vpn_server_config = new JSONArray();
                        JSONArray vpn_network_config = new JSONArray();
                        JSONObject jsonObject = new JSONObject(importValue);
                        if (getConfig().isUpdateAvailable(jsonObject.getString(StringDecoder.decode("", "")), getPref().getString(CONFIG_NAME, StringDecoder.decode("", "")))) {
                            // Here user-added servers come before the file's servers, the opposite
                            // of downloadConfig; network lists keep file entries first.
                            if (addOrEditedServers().length() != 0) {
                                for (int i = 0; i < addOrEditedServers().length(); i++) {
                                    vpn_server_config.put(addOrEditedServers().getJSONObject(i));
                                }
                            }
                            if (jsonObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                    vpn_server_config.put(jsonObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                }
                            }
                            if (jsonObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                    vpn_network_config.put(jsonObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                }
                            }
                            if (jsonObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                    vpn_network_config.put(jsonObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                }
                            }
                            if (addOrEditedNetwork().length() != 0) {
                                for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                                    vpn_network_config.put(addOrEditedNetwork().getJSONObject(i));
                                }
                            }
                            getServerData().saveData(StringDecoder.decode("", ""), vpn_server_config.toString());

                            getNetworkData().saveData(StringDecoder.decode("", ""), vpn_network_config.toString());
                            /** reload server and network data **/
                            loadServerArrayDragaPosition();
                            loadNetworkArrayDragaPosition();
                            // Positions are rewritten after reloading, the server one unchanged
                            // and the network one from getNetworkPositionN().
                            getEditor().putInt(SERVER_POSITION, getPref().getInt(SERVER_POSITION, 0)).apply();
                            getEditor().putInt(NETWORK_POSITION, getNetworkPositionN()).apply();
                            getEditor().putString(CONFIG_NAME, jsonObject.getString(StringDecoder.decode("", ""))).apply();

                            getEditor().putString(CONFIG_MESSAGE, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(PREF_HOSTNAME_V2RAY, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(PREF_WEBSOCKET_Protocol, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(PREF_PORT_V2RAY, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(PREF_PATH_V2RAY, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(PREF_ID_V2RAY, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(PREF_UUID_V2RAY,
                                    AppUtils2.decryptWithKey(jsonObject.getString(StringDecoder.decode("", "")))).apply();
                            // The optional value is decrypted and re-encoded with the hex-decoded
                            // Encoder.KEY; when the key is absent, an empty string is stored.
                            getEditor().putString(PREF_TIMEOUT_V2RAY,
                                    jsonObject.has(StringDecoder.decode("", ""))
                                            ? Encoder.encode(AppUtils2.decryptWithKey(jsonObject.getString(StringDecoder.decode("", ""))),
                                            AppUtils2.hexDecode(Encoder.KEY)) : "")
                                    .apply();
                            getEditor().putString(PREF_V2TRAN_V2RAY,
                                    jsonObject.has(StringDecoder.decode("", "")) ? AppUtils2.decryptWithKey(jsonObject.getString(StringDecoder.decode("", "")))
                                            : "")
                                    .apply();

                            if (jsonObject.has(StringDecoder.decode("", "")))
                                importJsonConfig(jsonObject.getJSONArray(StringDecoder.decode("", "")).toString());

                            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                            timeText.setText(
                                    String.format(StringDecoder.decode("", ""), getPref().getString(CONFIG_NAME,
                                            StringDecoder.decode("", ""))));
                            showDialogOnUiThread(StringDecoder.decode("", ""),
                                    jsonObject.getString(StringDecoder.decode("", "")));
                            /** reload server and network config here **/
                            reLoad_Configs();
                            updateServerDisplay();
                            updateNetworkDisplay();

                            descriptionText.setText(StringConstants.textListFirst[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                            submitReloadProfileIntent(getPref()
                                    .getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                            if (PrideVexService.isServiceActive())
                                resetTrafficCounters();

                        } else {
                            showDialogOnUiThread(StringDecoder.decode("", ""), getPref().getString(CONFIG_MESSAGE, ""));
                        }
                    } catch (Exception e) {
                        AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
                    }
                    // This check runs on every OK result, including failed parses and rejected
                    // files, so an active tunnel is stopped whenever a file is picked.
                    if (PrideVexService.isServiceActive())
                        resetTrafficCounters();
                }

            }
            break;
            default: {
                // Other request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }

    }

    @Override
    public void onClick(View view) {

        // leftPanel, advancedLayout and connectButton use this listener; clicks from views whose
        // ids match none of these three ids are ignored, and the two panel ids open
        // ConfigSpinnerAdapter with different extras.
        if (view.getId() == ViewIds.connect_button) {
            connectVpn();
        } else if (view.getId() == ViewIds.config_panel) {
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        } else if (view.getId() == ViewIds.server_panel) {
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        }
    }

    @Override
    public void onColorSelection(int code) {
        // Only previews the colour; onFragmentDone decides whether it is saved.
        chosenColor = code;
        applyTheme(code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A restored instance is not rebuilt here: the app restarts from SplashActivity with a
        // cleared task and this instance finishes. Otherwise setup runs in this order: helpers,
        // service binding, saved config, views, permissions, listeners, the first remote fetch and
        // the delayed jobs.
        super.onCreate(savedInstanceState);
        // restart from the splash screen when restored from a saved state
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(LayoutIds.activity_main);
        new AppUtils(this);
        // Created on the main thread; onConnectionState and typeText post to it to get back onto
        // the UI thread.
        handler = new Handler();

        prefUtil = new PrefUtil(PrideVexApplication.getDefaultPrefs());
        new AppUtils2(this);
        ConfigFetcher.start(this, getConfig()); // the server addresses from the native library
        ConfigFetcher2.sendUrl(getConfig());
        loadingAnimation = AnimationUtils.loadAnimation(this,
                AnimIds.loading);
        /** service **/
        doBindService();
        loadSavedConfig();
        resetConfig();
        /** colors **/
        findViewById(ViewIds.main_layout)
                .setBackgroundColor(getConfig().getBackgroundColor());
        // bindViews needs the config loaded just before, because setupDrawer already reads night
        // mode from it.
        bindViews();

        checkStoragePermission();

        registerBackHandler();

        loadV2RaySetups();

        // Rebinds descriptionText to the mode description view, replacing the view bindViews
        // assigned; later text updates go to this one.
        descriptionText = findViewById(ViewIds.mode_description);
        descriptionText.setTextSize(1, 8f);
        descriptionText.setText(StringConstants.textListFirst[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        leftPanel.setOnClickListener(this);
        advancedLayout.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        submitReloadProfileIntent(getPref()
                .getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // The result arrives in onRequestPermissionsResult, which shows the stored message whether
        // or not permission was granted.
        if (ContextCompat.checkSelfPermission(this, StringDecoder.decode("", "")) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{StringDecoder.decode("", "")}, 1234);
        /** select modes **/


        modeGroup = findViewById(ViewIds.mode_group);
        // The stored mode index picks one of five radio ids; indexOfViewId writes only 0 to 4, so
        // values saved by onRadioGroupChanged stay in range.
        modeGroup.check(new int[]{ViewIds.mode_first, ViewIds.mode_second, ViewIds.mode_third, ViewIds.mode_fourth, ViewIds.mode_fifth}[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        // The listener is attached after the initial check, so restoring the selection does not
        // run onRadioGroupChanged.
        modeGroup.setOnCheckedChangeListener(this::onRadioGroupChanged);
        // providerGroup must be bound before the switch listener below, because setChecked can
        // call onSwitchToggled at once.
        providerGroup = findViewById(ViewIds.provider_group);

        getEditor().putInt(SERVER_POSITION, getPref().getInt(SERVER_POSITION,
                0)).apply();
        getEditor().putInt(NETWORK_POSITION, getNetworkPositionN()).apply();
        toggleSwitch.setOnCheckedChangeListener(this::onSwitchToggled);
        boolean on = getPref().getBoolean(StringDecoder.decode("", ""), false);

        // If the stored value differs from the switch's current state, onSwitchToggled runs and
        // saves the value again with the provider radio selection.
        toggleSwitch.setChecked(on);

        fetchRemoteConfig();
        // Schedules the 10 s profile write unless one is already pending.
        if (!configLoading)
            scheduleRetry();

        showUpdateNoticeIfNeeded();
        getEditor().putString(DEVICE_ID, AppUtils.getDeviceId(this)).apply();
        // After 2.5 s the saved lists are merged on a background thread, and after 15 s the
        // connection check runs; onDestroy removes both if they have not run.
        delayHandler.postDelayed(this::mergeListsAsync, 2500);
        delayHandler.postDelayed(this::showConnectionCheck, 15000);
    }

    public final void scheduleRetry() {
        // Only when status checks are enabled; configLoading stays true until saveProfileConfig
        // succeeds.
        if (getConfig().isStatusCheckEnabled()) {
            configLoading = true;
            new Handler().postDelayed(this::saveProfileConfig, 10000);
        }
    }

    public final void typeText(TextView view, String message) {
        try {
            // Shows the first typedCharIndex + 1 characters, capped at the message length;
            // exceptions are ignored like in showTypedMessage.
            view.setText(message.substring(0, Math.min(typedCharIndex + 1, message.length())));
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onDestroy() {
        // Stops the status loop, drops everything queued on delayHandler, then unregisters and
        // unbinds through releaseService.
        super.onDestroy();
        cancelDelayedRun();
        delayHandler.removeCallbacksAndMessages(null);
        releaseService();
    }

    @Override
    public void onFragmentDone(String tag) {
        // A matching tag saves chosenColor as the theme; any other tag reapplies the saved
        // default, undoing the preview.
        if (tag.equals(StringDecoder.decode("", ""))) {
            getConfig().setSavedColor(chosenColor);
            applyTheme(chosenColor);
        } else {
            applyTheme(
                    getConfig().getDefaultInt());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the request code or result, the stored CONFIG_MESSAGE is shown.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showMessageDialog(getPref().getString(CONFIG_MESSAGE, ""));
    }

    @Override
    public void onResume() {
        // Logger listeners are registered here and removed only in onDestroy. The method resets
        // meters when idle, restarts the status loop when active, starts a 3 s status chain,
        // reloads configs, redraws every panel, and reloads V2Ray settings for the matching tunnel
        // type.
        super.onResume();
        Logger.registerConnectionListener(this);
        Logger.registerServiceListener(this);
        if (!Logger.isVpnActive())
            resetSpeedMeters();

        if (Logger.isVpnActive())
            startStatusUpdates();
        if (isDrawerOpen())
            closeDrawer();
        resetConfig();
        scheduleStatusCheck();
        /** reload configs db on any change config **/
        reLoad_Configs();
        timeText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(CONFIG_NAME, StringDecoder.decode("", ""))));
        updateControls();
        updateServerDisplay();
        updateNetworkDisplay();
        updateSpinners();
        if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        descriptionText.setText(StringConstants.textListFirst[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        detailText.setText(getPref().getString(PROFILE_NAME, defaultProfileName));
        checkForUpdates();
        if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
            reloadV2RAY();
        }

        // Returning to the screen leaves the main sheet collapsed.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        if (!configLoading)
            scheduleRetry();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop flip checkingConfig, so it is true only while the activity is not
        // visible.
        checkingConfig = false;

    }

    @Override
    public void onStop() {
        super.onStop();
        checkingConfig = true;
    }

    /**
     * dismiss dialogs.
     */
    public final void dismissDialog3(View view) {
        // Another click-listener-shaped dismiss of the current dialog field.
        dialog.dismiss();
    }

    public void updateConnectionStats() {
        // Runs every second from statusUpdater and sends Logger totals picked by tunnel type:
        // OpenVPN stats directly, accumulated deltas for other types, or absolute uplink and
        // downlink totals for the remaining connected case. With deltas of 500 then 300, bytesOut
        // goes 500 then 800. Exceptions are ignored.
        try {
            if (Logger.isVpnActive() && !connected) {
                if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    Logger.updateByteCount(stats.bytesOut, stats.bytesIn);
                } else {
                    bytesOut += getUpDateBytes().getTxDelta();
                    bytesIn += getUpDateBytes().getRxDelta();
                    Logger.updateByteCount(bytesOut, bytesIn);
                }
            }
            if (Logger.isVpnActive() && connected) {
                if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    Logger.updateByteCount(stats.bytesOut, stats.bytesIn);
                } else if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))
                        || getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
                    bytesOut += getUpDateBytes().getTxDelta();
                    bytesIn += getUpDateBytes().getRxDelta();
                    Logger.updateByteCount(bytesOut, bytesIn);
                } else {
                    Logger.updateByteCount(getUpDateBytes().getUplinkBytes(), getUpDateBytes().getDownlinkBytes());
                }

            }

        } catch (Exception ignored) {
        }
    }

    public void scheduleStatusRefresh() {
        // A call while a refresh is queued is ignored. E.g. calls at 0 s and 5 s produce one
        // runGuardedRefresh at 16 s, after which connecting is cleared.
        if (connecting)
            return;
        connecting = true;
        if (pendingRunnable != null)
            mainHandler.removeCallbacks(pendingRunnable);
        pendingRunnable = this::runGuardedRefresh;
        mainHandler.postDelayed(pendingRunnable, 16000);
    }

    public final boolean importJsonConfig() {
        // First-run import, guarded by a boolean pref that defaults to true. It extracts the
        // bundled archive, writes default preferences, reads the decoded file or asset, and stores
        // servers, networks and metadata. On success it queues the delayed checks and returns
        // true; failure is logged and returns false.
        if (getPref().getBoolean(StringDecoder.decode("", ""), true)) {
            extractZipConfig();
            init_default_preferences(prefUtil, getDEditor());

            try {
                final String configJson = AppUtils2.readFileOrAsset(this, StringDecoder.decode("", ""));
                final JSONObject rootObject = new JSONObject(configJson);

                final JSONArray serversmergeArray = new JSONArray();

                // Two arrays are merged into the network list, and the server list comes from a
                // third array.
                if (rootObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                    for (int i = 0; i < rootObject.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                        serversmergeArray.put(rootObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                    }
                }
                if (rootObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                    for (int i = 0; i < rootObject.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                        serversmergeArray.put(rootObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                    }
                }

                // An empty merge stores the decoded default data instead of an empty JSON array
                // string.
                if (serversmergeArray.length() == 0){
                    getNetworkData().setData(StringDecoder.decode("", ""));
                }else if (serversmergeArray.length() != 0){
                    getNetworkData().setData(serversmergeArray.toString());
                }

                getServerData().setData(rootObject.getJSONArray(StringDecoder.decode("", "")).toString());
                loadServerArrayDragaPosition();
                loadNetworkArrayDragaPosition();

                getEditor().putString(StringConstants.KEY_CONFIG_VERSION, rootObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.KEY_CONFIG_MESSAGE, rootObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.KEY_CONFIG_NOTE, rootObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.KEY_CONFIG_CONTACT, rootObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.KEY_CONFIG_UPDATE_URL, rootObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.KEY_CONFIG_EXPIRY, rootObject.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.KEY_CONFIG_RELEASE_NOTES, rootObject.getString(StringDecoder.decode("", ""))).apply();

                getEditor().putString(StringConstants.KEY_CONFIG_PAYLOAD, AppUtils2.decryptWithKey(rootObject.getString(StringDecoder.decode("", "")))).apply();

                getEditor().putString(StringConstants.KEY_CONFIG_EXTRA_PAYLOAD, rootObject.has(StringDecoder.decode("", "")) ? AppUtils2.decryptWithKey(rootObject.getString(StringDecoder.decode("", ""))) : "").apply();

                if (rootObject.has(StringDecoder.decode("", ""))) {
                    importJsonConfig(rootObject.getJSONArray(StringDecoder.decode("", "")).toString());
                }

                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();

                reLoad_Configs();
                // The 10 s and 37 s follow-ups start only after the imported configuration has
                // been reloaded.
                scheduleDelayedChecks();

                AppUtils.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();

                return true;
            } catch (Exception e) {
                AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
                return false;
            }
        }
        return false;
    }

    public final void typeText(final String str, final TextView textView) {
        // 30ms 간격으로 한 글자씩 표시
        for (typedCharIndex = 0; typedCharIndex < str.length(); typedCharIndex++) {
            // Runs on the background thread from showLoadingDialog, sleeping 30 ms per character;
            // each posted runnable reads typedCharIndex when it runs, so a busy UI thread may skip
            // intermediate prefixes.
            handler.post(() -> typeText(textView, str));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final void connectVpn() {
        // Each tap clears the first-connect marker, the byte totals and the meters first, so both
        // connecting and disconnecting start from zero.
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        bytesIn = 0;
        bytesOut = 0;
        resetSpeedMeters();

        // While connected, a tap disconnects and stops the status loop instead of connecting.
        if (Logger.isConnected()) {
            resetTrafficCounters();
            cancelDelayedRun();
            return;
        }
        if (getConfig().shouldPauseLog()) {
            adapter.pauseLogging();
        }
        // Both branches call prepareAndConnect once canConnect passes.
        if (canConnect()) {

            if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty() && !getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
                prepareAndConnect();

            } else {
                prepareAndConnect();

            }
        }
    }

    public final void updateSpinners() {

        // getServerPosition returns 0, View.VISIBLE, so the protocol panel is shown.
        findViewById(ViewIds.protocol_main).setVisibility(getServerPosition());
        // Tunnel types other than the two decoded ones reset both spinner positions to 0 and hide
        // the provider, port and protocol option layouts.
        if (!getConfig().getTunnelType().equals(StringDecoder.decode("", "")) && !getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
            getEditor().putInt(StringConstants.KEY_PROTOCOL_POSITION, 0).apply();
            getEditor().putInt(StringConstants.KEY_MODE_POSITION, 0).apply();

            protocolSpinner.setSelection(0);
            modeSpinner.setSelection(0);

            findViewById(ViewIds.provider_layout).setVisibility(View.GONE);
            findViewById(ViewIds.port_layout).setVisibility(View.GONE);
            findViewById(ViewIds.protocol_options_layout).setVisibility(View.GONE);
        } else {
            int otherMode = 0;
            // Modes 8, 1, 2, 4 and 5 give 0 and everything else gives 1: mode 4 resets the mode
            // selection and restores the stored protocol, while mode 3 leaves both spinners alone.
            otherMode = getConfig().getMode() == 8 ? 0 : (getConfig().getMode() == 1 || getConfig().getMode() == 2 ||
                    getConfig().getMode() == 4 || getConfig().getMode() == 5 ? 0 : 1);

            findViewById(ViewIds.provider_layout).setVisibility(View.GONE);
            findViewById(ViewIds.port_layout).setVisibility(View.GONE);
            if (otherMode == 0) {
                getEditor().putInt(StringConstants.KEY_MODE_POSITION, 0).apply();
                protocolSpinner.setSelection(getPref().getInt(StringConstants.KEY_PROTOCOL_POSITION, 0));
                modeSpinner.setSelection(0);
            }
        }
    }

    public final void onRadioGroupChanged(RadioGroup group, int checkedId) {

        // Saves the 0 to 4 index of the checked mode and hides the switch.
        getEditor().putInt(StringDecoder.decode("", ""), indexOfViewId(checkedId)).apply();

        toggleSwitch.setVisibility(View.GONE);

        getPref().getBoolean(StringDecoder.decode("", ""), false);

        try {
            JSONObject network = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());

            String networkType = describeType(network);
            // A different network type sets the change flag, then the type is stored for the next
            // comparison.
            if (!getPref().getString(StringConstants.KEY_NETWORK_TYPE, "").equals(networkType)) {
                getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
            }

            getEditor().putString(StringConstants.KEY_NETWORK_TYPE, networkType).apply();

            // Three named types select matching provider buttons; other types fall back to the
            // numeric field, where 2 and 3 select the switch type and the rest the custom type. A
            // JSON error also selects the custom type.
            if (networkType.equals(StringDecoder.decode("", ""))) {
                providerGroup.check(ViewIds.provider_p_type);
            } else if (networkType.equals(StringDecoder.decode("", ""))) {
                providerGroup.check(ViewIds.provider_v_type);
            } else if (networkType.equals(StringDecoder.decode("", ""))) {
                providerGroup.check(ViewIds.provider_h_type);
            } else if (network.getInt(StringDecoder.decode("", "")) != 2 && network.getInt(StringDecoder.decode("", "")) != 3) {
                ((TextView) findViewById(ViewIds.open_vpn_cl_details)).setText(StringDecoder.decode("", ""));
                providerGroup.check(ViewIds.provider_c_type);
            } else {
                providerGroup.check(ViewIds.provider_switch_type);
                ((TextView) findViewById(ViewIds.open_vpn_cl_details)).setText(StringDecoder.decode("", ""));
            }

        } catch (JSONException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            providerGroup.check(ViewIds.provider_c_type);
        }

        reLoad_Configs();
        updateServerDisplay();
        updateNetworkDisplay();

        // The description comes from the same 0 to 4 index, so it stays inside textListFirst's
        // five entries.
        descriptionText.setText(StringConstants.textListFirst[indexOfViewId(checkedId)]);

        updateSpinners();
        // The spinner positions are reset after updateSpinners, so a mode change always starts
        // from the first protocol and mode entries.
        getEditor().putInt(StringConstants.KEY_PROTOCOL_POSITION, 0).apply();
        getEditor().putInt(StringConstants.KEY_MODE_POSITION, 0).apply();
        protocolSpinner.setSelection(0);
        modeSpinner.setSelection(0);
    }

    public final void startV2rayService() {

        TunnelUtils.restartRotateAndRandom();
        startStatusUpdates();
        TrafficMonitor.getInstance().getStats().reset();
        checkForUpdates();

        if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }

        Intent serviceIntent = new Intent(this, PrideVexService.class).setAction(StringDecoder.decode("", ""));
        startService(serviceIntent);

    }

    @Override
    public void startOpenVPN() {
        super.startOpenVPN();
        resolvePkiAlias();
    }

    public final void showInfoDialog2() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View view = LayoutInflater.from(this).inflate(LayoutIds.layout_dialog, null);
        dialog = new AlertDialog.Builder(this).create();

        TextView titleTextView = view.findViewById(ViewIds.contform_title);
        TextView messageTextView = view.findViewById(ViewIds.contform_msg);
        RelativeLayout cancelButton = view.findViewById(ViewIds.updatecancel);
        TextView manualcheckTextView = view.findViewById(ViewIds.manualcheck);
        TextView cancelTextView = view.findViewById(ViewIds.cancel);

        messageTextView.setTextColor(getConfig().getTextColor());
        manualcheckTextView.setTextColor(getConfig().getAccentColor());

        view.findViewById(ViewIds.divider).setBackgroundColor(getConfig().getAccentColor());

        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        titleTextView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        cancelTextView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        titleTextView.setText(StringDecoder.decode("", ""));
        messageTextView.setText(StringDecoder.decode("", ""));
        cancelTextView.setText(StringDecoder.decode("", ""));
        manualcheckTextView.setText(StringDecoder.decode("", ""));

        cancelButton.setOnClickListener(v -> startDelayedCheck(messageTextView, cancelTextView, dialog, v));
        view.findViewById(ViewIds.manual_update).setOnClickListener(v -> onCancelClicked(dialog, v));

        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.DialogAnimations;
        dialog.show();
    }

    public final void onSwitchToggled(CompoundButton buttonView, boolean isChecked) {
        // Saves the switch state and mirrors it in the provider group: checked selects the switch
        // type and unchecked the custom type.
        if (isChecked) {
            getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
            providerGroup.check(ViewIds.provider_switch_type);
        } else {
            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
            providerGroup.check(ViewIds.provider_c_type);
        }
    }

    public final void checkForUpdates() {
        // Runs the account check and starts at most one StatusPoller, using the poller's static
        // running flag; its events arrive in handleStateEvent.
        startUpdateCheck();
        if (!StatusPoller.running) {
            new StatusPoller(this::handleStateEvent).start();
        }
    }

    public final void mergeServerLists() {
        // Runs on the background thread from mergeListsAsync and does nothing unless a user list's
        // length differs from its saved length. Marked stored entries are removed, the current
        // user entries appended, and the new length saved; editing an entry without changing the
        // count is not picked up here.
        final String jsonServerData = StringDecoder.decode("", "");
        final String jsonNetworkData = StringDecoder.decode("", "");
        final String serverListLengthKey = StringDecoder.decode("", "");
        final String networkListLengthKey = StringDecoder.decode("", "");

        try {
            // 추가되거나 편집된 목록을 읽습니다.
            JSONArray jsonServerArray = addOrEditedServers();
            JSONArray jsonNetworkArray = addOrEditedNetwork();

            // 저장된 길이를 읽습니다.
            int savedServerLength = getPref().getInt(serverListLengthKey, 0);
            int savedNetworkLength = getPref().getInt(networkListLengthKey, 0);

            // 길이가 동일하지 않은 경우에만 처리합니다.
            if (jsonServerArray.length() != savedServerLength || jsonNetworkArray.length() != savedNetworkLength) {

                // 서버 목록의 길이가 저장된 길이와 다른 경우
                if (jsonServerArray.length() != savedServerLength) {
                    JSONArray jsonServerDataArray = new JSONArray(getServerData().getData());
                    // Walking backwards keeps removal from shifting entries the loop has not
                    // visited yet.
                    for (int i = jsonServerDataArray.length() - 1; i >= 0; i--) {
                        if (jsonServerDataArray.getJSONObject(i).has(StringDecoder.decode("", ""))) {
                            jsonServerDataArray.remove(i);
                        }
                    }

                    for (int i = 0; i < jsonServerArray.length(); i++) {
                        jsonServerDataArray.put(jsonServerArray.getJSONObject(i));
                    }
                    getEditor().putInt(serverListLengthKey, jsonServerArray.length()).apply();
                    getServerData().saveData(jsonServerData, jsonServerDataArray.toString());
                }

                // 네트워크 목록의 길이가 저장된 길이와 다른 경우
                if (jsonNetworkArray.length() != savedNetworkLength) {
                    JSONArray jsonNetworkDataArray = new JSONArray(getNetworkData().getData());
                    for (int i = jsonNetworkDataArray.length() - 1; i >= 0; i--) {
                        if (jsonNetworkDataArray.getJSONObject(i).has(StringDecoder.decode("", ""))) {
                            jsonNetworkDataArray.remove(i);
                        }
                    }
                    for (int i = 0; i < jsonNetworkArray.length(); i++) {
                        jsonNetworkDataArray.put(jsonNetworkArray.getJSONObject(i));
                    }

                    getEditor().putInt(networkListLengthKey, jsonNetworkArray.length()).apply();
                    getNetworkData().saveData(jsonNetworkData, jsonNetworkDataArray.toString());
                }
            }

            loadServerArrayDragaPosition();
            loadNetworkArrayDragaPosition();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void mergeListsAsync() {
        // The merge runs off the UI thread because it parses and rewrites both stored lists.
        new Thread(this::mergeServerLists).start();
    }

    public final void prepareAndConnect() {
        // VpnService.prepare returns an Intent while user consent is missing; it is launched with
        // request code 1 and onActivityResult calls back here once it is granted, while null means
        // consent already exists.
        Intent vpnServiceIntent = VpnService.prepare(this);
        if (vpnServiceIntent != null) {
            try {
                startActivityForResult(vpnServiceIntent,
                        1); // Prepare the VPN service
            } catch (ActivityNotFoundException e) {
                Logger.log(e.toString());
            }
            return;
        }

        if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {

            // For the matching tunnel type, a true result from removeServer starts the service
            // directly and skips the name checks.
            if (removeServer()) {
                startV2rayService();
                return;
            }
        }
        String vpnName = getPref().getString(StringDecoder.decode("", ""), "");

        // If the stored VPN name contains any of six decoded substrings, the check dialog is shown
        // instead of starting the service immediately.
        if (vpnName.contains(StringDecoder.decode("", "")) || vpnName.contains(StringDecoder.decode("", "")) || vpnName.contains(StringDecoder.decode("", "")) ||
                vpnName.contains(StringDecoder.decode("", "")) || vpnName.contains(StringDecoder.decode("", "")) || vpnName.contains(StringDecoder.decode("", ""))) {
            showInfoDialog2();
            return;
        }

        startV2rayService();
    }
    /**
     * Implemented in the native library loaded by the static initializer; without a matching
     * native symbol, a call throws UnsatisfiedLinkError.
     */
    public static native String aKiUrl();
    public static native String aUrl(Context context);

    // Fetches the remote configuration and merges it with the locally added servers and networks.
    public final void downloadConfig() {
        // Works like downloadProfile without the spinner, and it keeps its fetcher in statusHelper
        // so both callbacks can cancel it when they finish.
        if (!AppUtils.isNetworkAvailable(this) )  { return; }

        fetchInProgress = true;
        String url = getPref().getString(valueConstant79, "");
        statusHelper = new RemoteFetcher(url, getConfig().getRequestParams(), connected, new RemoteFetcher.Callback() {
            @Override
            public void onError(String result) {
                try {
                    setFetchInProgress(OpenVPNClient.this,false);
                } finally {

                    getRemoteFetcher(OpenVPNClient.this).cancel();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    setFetchInProgress(OpenVPNClient.this,false);

                    String decrpt = AppUtils2.decryptSetting(response);

                    JSONArray jsonArray = new JSONArray();
                    JSONArray jsonArray2 = new JSONArray();
                    JSONObject jsonObject = new JSONObject(decrpt);


                    SharedPreferences pref = getPref();

                    // Continues only when isUpdateAvailable accepts the version; otherwise it
                    // returns, and finally still cancels the fetcher.
                    if (getConfig().isUpdateAvailable(jsonObject.getString(StringDecoder.decode("","")), pref.getString(valueConstant88, StringDecoder.decode("","")))) ;
                    else return;

                    if (jsonObject.getJSONArray(StringDecoder.decode("","")).length() != 0) {
                        for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("","")).length(); i++) {
                            jsonArray.put(jsonObject.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
                        }
                    }

                    if (jsonObject.getJSONArray(StringDecoder.decode("","")).length() != 0) {
                        for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("","")).length(); i++) {
                            jsonArray2.put(jsonObject.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
                        }
                    }

                    if (jsonObject.getJSONArray(StringDecoder.decode("","")).length() != 0) {
                        for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("","")).length(); i++) {
                            jsonArray2.put(jsonObject.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
                        }
                    }

                    // Remote servers come first, then user-added servers, matching the order
                    // downloadProfile uses.
                    if (addOrEditedServers().length() != 0) {
                        for (int i = 0; i < addOrEditedServers().length(); i++) {
                            jsonArray.put(addOrEditedServers().getJSONObject(i));
                        }
                    }

                    if (addOrEditedNetwork().length() != 0) {
                        for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                            jsonArray2.put(addOrEditedNetwork().getJSONObject(i));
                        }
                    }

                    getServerData().saveData(StringDecoder.decode("",""), jsonArray.toString());
                    getNetworkData().saveData(StringDecoder.decode("",""), jsonArray2.toString());

                    loadServerArrayDragaPosition();
                    loadNetworkArrayDragaPosition();


                    if (pref.getBoolean(StringDecoder.decode("",""), false) && pref.getBoolean(StringDecoder.decode("",""), false)) {
                        getEditor().putBoolean(StringDecoder.decode("",""),true).apply();
                    } else {
                        getEditor().putBoolean(StringDecoder.decode("",""),false).apply();
                        getEditor().putInt(valueConstant100, pref.getInt(valueConstant100, 0)).apply();
                        getEditor().putInt(valueConstant101, getNetworkPositionN()).apply();
                    }

                    getEditor().putString(valueConstant88, jsonObject.getString(StringDecoder.decode("",""))).apply();
                    getEditor().putString(valueConstant89, jsonObject.getString(StringDecoder.decode("",""))).apply();
                    getEditor().putString(valueConstant90, jsonObject.getString(StringDecoder.decode("",""))).apply();
                    getEditor().putString(valueConstant91, jsonObject.getString(StringDecoder.decode("",""))).apply();
                    getEditor().putString(valueConstant93, jsonObject.getString(StringDecoder.decode("",""))).apply();
                    getEditor().putString(valueConstant92, jsonObject.getString(StringDecoder.decode("",""))).apply();
                    getEditor().putString(valueConstant94, jsonObject.getString(StringDecoder.decode("",""))).apply();


                    String interval = AppUtils2.decryptWithKey(jsonObject.getString(StringDecoder.decode("","")));
                    getEditor().putString(valueConstant78, interval).apply();

                    String intervalH;
                    if (jsonObject.has(StringDecoder.decode("",""))) {
                        // Here the optional value is encrypted with the hex-decoded
                        // CipherUtils.keyHex, the same constant decodeStoredValue uses, rather
                        // than combined with CipherUtils.key as in downloadProfile.
                        intervalH = CipherUtils.encrypt(AppUtils2.decryptWithKey(jsonObject.getString(StringDecoder.decode("",""))),
                                AppUtils2.hexDecode(CipherUtils.keyHex));
                    } else { intervalH = ""; }

                    getEditor().putString(valueConstant77, intervalH).apply();

                    String CaptivePortal;
                    if (jsonObject.has(StringDecoder.decode("",""))) {
                        CaptivePortal = AppUtils2.decryptWithKey(jsonObject.getString(StringDecoder.decode("","")));
                    } else { CaptivePortal = ""; }

                    getEditor().putString(valueConstant82, CaptivePortal).apply();


                    if (jsonObject.has(StringDecoder.decode("","")))
                        triggerImportJson(OpenVPNClient.this,jsonObject.getJSONArray(StringDecoder.decode("","")).toString());

                    getEditor().putBoolean(StringDecoder.decode("",""),false).apply();

                    triggerUpdateControls(OpenVPNClient.this);

                    reLoad_Configs();
                    triggerUpdateServerDisplay(OpenVPNClient.this);
                    triggerUpdateNetworkDisplay(OpenVPNClient.this);
                    getDownloadSpeedText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("",""),jsonObject.getString(StringDecoder.decode("",""))));
                    getServerText(OpenVPNClient.this).setText(textListFirst[pref.getInt(StringDecoder.decode("",""),0)]);
                    // Notification id 3 is reused, so each successful download replaces the
                    // previous notice.
                    triggerShowNotification(OpenVPNClient.this,DrawableIds.messageIcon,StringDecoder.decode("",""),jsonObject.getString(StringDecoder.decode("","")),3);
                    refreshState(OpenVPNClient.this);
                    submitReloadProfileIntent(pref.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));

                } catch (Exception e) {
                    Logger.log(e.toString());
                    setFetchInProgress(OpenVPNClient.this,false);

                } finally {
                    getRemoteFetcher(OpenVPNClient.this).cancel();
                }
            }
        });
        statusHelper.startFetch();
    }

    public final void saveDialogInput(EditText bc, EditText userIn, EditText passIn, androidx.appcompat.app.AlertDialog aDialog, View v) {
        // The check box is ticked first, which runs onCheckChanged. Username and password are
        // saved before the limit is parsed: an empty field uses the decoded default, and a value
        // like "abc" keeps the dialog open with focus on the field, though the two strings are
        // already saved.
        String maxP = bc.getText().toString().trim();

        checkBox.setChecked(true);

        getEditor().putBoolean(StringDecoder.decode("",""), true).apply();

        getEditor().putString(StringDecoder.decode("",""), userIn.getText().toString().trim()).apply();
        getEditor().putString(StringDecoder.decode("",""), passIn.getText().toString().trim()).apply();

        try {
            getConfig().setLimit(Integer.parseInt(maxP.isEmpty() ? StringDecoder.decode("","") : maxP));
        } catch (NumberFormatException e) {
            bc.requestFocus();
            return;
        }

        aDialog.dismiss();
    }

    public final String describeType(JSONObject jsonObject) throws JSONException {
        // The result starts as the decoded default and keeps it for type numbers outside 0 to 6.
        // Type 0 is split by whether a field contains either of two substrings, then by whether
        // another field is empty. A missing key throws JSONException.
        String type = StringDecoder.decode("","");

        boolean b = jsonObject.getString(StringDecoder.decode("","")).contains(StringDecoder.decode("",""))
                || jsonObject.getString(StringDecoder.decode("","")).contains(StringDecoder.decode("",""));

        switch (jsonObject.getInt(StringDecoder.decode("",""))) {
            case 0: {
                if (b) {
                    if (jsonObject.getString(StringDecoder.decode("","")).isEmpty()) {
                        type = StringDecoder.decode("","");
                    } else {
                        type = StringDecoder.decode("","");
                    }
                } else {
                    type = StringDecoder.decode("","");
                }
                break;
            }
         case 1:
                type = StringDecoder.decode("","");
                break;
            case 2:
                type = StringDecoder.decode("","");
                break;
            case 3:
                type = StringDecoder.decode("","");
                break;
            case 4:
                type = StringDecoder.decode("","");
                break;
            case 5:
                type = StringDecoder.decode("","");
                break;
            case 6: {
                type = StringDecoder.decode("","");
                break;
            }
        }
        return type;
    }

    public final void cancelDelayedRun() {
        // Removes only the queued statusUpdater; other posts on delayHandler stay queued.
        delayHandler.removeCallbacks(statusUpdater);
    }

    public final void onNegativeClick(androidx.appcompat.app.AlertDialog aDialog, View v) {

        // Unticking the box runs onCheckChanged, and the flag saveDialogInput set is cleared
        // before the dialog closes.
        checkBox.setChecked(false);

        getEditor().putBoolean(StringDecoder.decode("",""), false).apply();

        aDialog.dismiss();
    }

    public final void resetPendingState() {
        // Removes the queued refresh and clears both guards, so a new scheduleStatusRefresh can
        // queue immediately.
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        busy = false;
        connecting = false;
    }
    public final boolean canConnect() {
        // The checks run in order and the first failure returns false: environment (which also
        // disconnects and logs), config reload, network, restriction (which disconnects and zeroes
        // progress), the not-logged-in flag, then a username or password shorter than two
        // characters, so "a" is refused.
        if (!AppUtils.checkEnvironment()) {
            submitDisconnectIntent();
            AppUtils.showMessage(StringDecoder.decode("",""), new String(new byte[]{}) + " " + resString(StringIds.environmentWarning));
            addlogInfo(StringDecoder.decode("","") + new String(new byte[]{}) + " " + resString(StringIds.environmentWarning));
            return false;
        }

        if (!reLoad_Configs()) {
            AppUtils.showMessage(StringDecoder.decode("",""), StringDecoder.decode("","")); return false;
        }

        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showMessage(StringDecoder.decode("",""), StringDecoder.decode("",""));
            return false;
        }

       if (Logger.isRestricted()) {
            AppUtils.showMessage(StringDecoder.decode("",""), StringDecoder.decode("", ""));
           progressBar.setProgressWithAnimation(0);
            submitDisconnectIntent();
            return false;
        }


        // getServerPosition returns 0, View.VISIBLE, so the status panel is shown once the earlier
        // checks pass.
        findViewById(ViewIds.statusPanel).setVisibility(getServerPosition());

        if (getPref().getBoolean(valueConstant01, false)) {
            addlogInfo(StringDecoder.decode("", ""));
            showNoticeDialog();
            return false;
        }


        if (getPref().getString(valueConstant98, "").length() < 2 || getPref().getString(valueConstant99, "").length() < 2) {
            AppUtils.showMessage(StringDecoder.decode("",""), StringDecoder.decode("", ""));
            return false;
        }

        return true;
    }

    public final void resetConfigFlag() {
        // Clears the config flag 1 s after storage permission is confirmed; any exception is
        // ignored.
        try {
            getConfig().setConfigFlag(false);
        } catch (Exception e) {
        }
    }

    public void resetTrafficCounters() {
        // Zeroes the totals and the first-connect marker, cancels the queued refresh, then sends
        // the disconnect intent; the whole class uses it as its disconnect path.
        bytesIn = 0;
        bytesOut = 0;
        getEditor().putInt(StringDecoder.decode("","") ,0).apply();
        resetPendingState();
        submitDisconnectIntent();
    }

    public final void scheduleStatusCheck() {
        // Each call makes its own Handler chain: 3 s to the remote config fetch, then 2 s more to
        // a silent download, so repeated calls from onResume, handleStateEvent and
        // runGuardedRefresh run independent chains.
        android.os.Handler h = new android.os.Handler();
        h.postDelayed(() -> scheduleStatusPoll(h), 3000);
    }
    public final void onDialogDismiss(View v) {
        dialog.dismiss();
    }

    public final void unregisterListeners() {
        // Counterpart of the registrations in onResume.
        Logger.unregisterConnectionListener(this);
        Logger.unregisterServiceListener(this);
    }
    public final void resetUi(boolean fullReset) {
        // resetUi(false) does nothing; a full reset clears animations, progress, speed values, the
        // speed label and any test delays.
        if (fullReset) {
            connectButton.clearAnimation(); findViewById(ViewIds.connectFrame).setBackgroundResource(DrawableIds.connectFrameIdle);
            progressBar.setProgressWithAnimation(0);
            if (loadingView.isStarted())
                loadingView.stop();
            downSpeed = 0;
            downloadRate = 0;
            ((TextView) findViewById(ViewIds.speedLabel)).setText(StringDecoder.decode("",""));
            if (loadingAnimation != null)
                loadingAnimation.cancel();
            clearAllTestDelay();
        }
    }

    public final void openLink(String uString, View clickedView) {
        // Only links starting with the decoded prefix are opened, and resolveActivity first
        // confirms an app can handle them; the dialog closes whether or not anything opened.
        if (uString.startsWith(StringDecoder.decode("",""))) {
            try {
                Intent openURL = new Intent(StringDecoder.decode("",""), Uri.parse(uString));
                openURL.addCategory(StringDecoder.decode("",""));
                if (openURL.resolveActivity(clickedView.getContext().getPackageManager()) != null) {
                    clickedView.getContext().startActivity(openURL);
                }
            } catch (Exception e) {
                StringDecoder.decode("","");
                StringDecoder.decode("","");
            }
        }
        dialog.dismiss();
    }
}
