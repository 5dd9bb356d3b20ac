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
import unnamed.ConfigFetcherHelper;
import unnamed.VpnStatus;
import unnamed.StringConstants;
import unnamed.AppUtils;
import unnamed.ThemeHelper;
import unnamed.ProxyClient;
import unnamed.ResourceIds;
import unnamed.VpnSettings;
import unnamed.ViewIds;
import unnamed.LogAdapter;
import unnamed.LayoutIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, VpnStatus.ConnectionListener, StringConstants, VpnStatus.ServiceListener, View.OnClickListener {
    public static boolean connected;
    public static long bytesOut;
    public static long bytesIn;
    public ImageView expandArrow;
    public Animation loadingAnimation;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public CheckBox checkBox;
    public RelativeLayout contentLayout;
    public int connectionState;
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
    public AlertDialog dialog;
    public LinearInView downloadGraph;
    public CircleProgressBar progressBar;
    public LinearOutView outView;
    public Switch toggleSwitch;
    public PrefUtil prefUtil;
    public BottomSheetBehavior bottomSheetBehavior;
    public EditText inputField;
    public EditText inputField2;
    public BottomSheetBehavior logSheetBehavior;
    public Spinner protocolSpinner;
    public Spinner modeSpinner;
    public RadioGroup modeGroup;
    public Runnable pendingRunnable;
    public RecyclerView recyclerView;
    public ImageView flagImage;
    public ImageView arrowIcon;
    public ConfigFetcherHelper statusHelper;
    public ProxyClient configStore;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean busy = false;
    public boolean connecting = false;
    public final Handler delayHandler = new Handler();
    public final Runnable statusUpdater = new Runnable() {
        @Override
        public void run() {
            if (VpnStatus.isActive()) {
                OpenVPNClient.triggerUpdateSpeedBars(OpenVPNClient.this);
                OpenVPNClient.getUploadSpeedText(OpenVPNClient.this).setText(OpenVPNClient.this.getUpDateBytes().hasValue() ?
                        OpenVPNClient.this.getUpDateBytes().format(OpenVPNClient.this.getUpDateBytes().getValue()) : StringDecoder.decode("", ""));

                if (OpenVPNClient.isConnected()) {
                    try {
                        VpnSettings config = OpenVPNClient.this.getConfig();
                        Objects.requireNonNull(config);
                        String ips = config.getStatsValue();

                        TextView devicesConnected = (TextView) OpenVPNClient.this.findViewById(ViewIds.statsText);
                        devicesConnected.setText(ips + StringDecoder.decode("", ""));
                        int ipInt = Integer.parseInt(ips);
                        if (ipInt >= 2500) {
                            devicesConnected.setTextColor(ThemeHelper.getColor(OpenVPNClient.this, ResourceIds.colorHigh));
                        } else if (ipInt >= 1500) {
                            devicesConnected.setTextColor(ThemeHelper.getColor(OpenVPNClient.this, ResourceIds.colorMedium));
                        } else {
                            devicesConnected.setTextColor(ThemeHelper.getColor(OpenVPNClient.this, ResourceIds.colorLow));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            OpenVPNClient.this.updateConnectionStats();
            OpenVPNClient.triggerStartStatusUpdates(OpenVPNClient.this);
        }
    };
    public float downSpeed = 0f;
    public float downloadRate = 0f;
    public boolean configLoading = false;
    public boolean checkingConfig = false;
    public boolean fetchingConfig = false;
    public boolean fetchInProgress = false;
    public int messageCharIndex = 0;
    public int titleCharIndex = 0;
    public String defaultProfileName = StringDecoder.decode("", "");
    public int pendingState = 0;

    static {
        System.loadLibrary(StringDecoder.decode("", ""));
    }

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

    public static String getDeviceId() {
        String s = hexDigest(Build.SERIAL + Build.BOARD.length() % 5 + Build.BRAND.length() % 5 + Build.DEVICE.length() % 5
                + Build.MANUFACTURER.length() % 5 + Build.MODEL.length() % 5 + Build.PRODUCT.length() % 5
                + Build.HARDWARE);
        Objects.requireNonNull(s);
        return s.toUpperCase(Locale.getDefault());
    }

    public static TextView getDownloadSpeedText(OpenVPNClient openVPNClient) {
        return openVPNClient.detailText;
    }

    public static TextView getTimeText(OpenVPNClient openVPNClient) {
        return openVPNClient.timeText;
    }

    public static AlertDialog getDialog(OpenVPNClient openVPNClient) {
        return openVPNClient.dialog;
    }

    public static ConfigFetcherHelper getVpnManager(OpenVPNClient input) {
        return input.statusHelper;
    }

    public static RelativeLayout getPanelLayout(OpenVPNClient input) {
        return input.contentLayout;
    }

    public static String getLastInfo(OpenVPNClient input) {
        return input.defaultProfileName;
    }

    public static TextView getUploadSpeedText(OpenVPNClient openVPNClient) {
        return openVPNClient.serverText;
    }

    public static BottomSheetBehavior getMainSheetBehavior(OpenVPNClient openVPNClient) {
        return openVPNClient.bottomSheetBehavior;
    }

    public static LogAdapter getStatusStore(OpenVPNClient openVPNClient) {
        return openVPNClient.adapter;
    }

    public static ImageView getConnectIcon(OpenVPNClient openVPNClient) {
        return openVPNClient.flagImage;
    }

    public static TextView getServerText(OpenVPNClient openVPNClient) {
        return openVPNClient.descriptionText;
    }

    public static BottomSheetBehavior getLogSheetBehavior(OpenVPNClient openVPNClient) {
        return openVPNClient.logSheetBehavior;
    }

    public static ImageView getMenuIcon(OpenVPNClient openVPNClient) {
        return openVPNClient.logoImage;
    }

    public static ProxyClient getConfigStore(OpenVPNClient openVPNClient) {
        return openVPNClient.configStore;
    }

    public static EditText getPasswordEdit(OpenVPNClient openVPNClient) {
        return openVPNClient.inputField2;
    }

    public static String hexDigest(String str) {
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

    public static void setShowDialog(OpenVPNClient input, boolean input2) {
        input.checkingConfig = input2;
    }

    public static void setReconnecting(OpenVPNClient input, boolean input2) {
        input.fetchInProgress = input2;
    }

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

    private void releaseService() {
        v2rayRegisterUnregisterReceiver(false);
        setupHelpers();
        doUnbindService();
    }

    public final void resetSpeedMeters() {
        downSpeed = 0f;
        downloadRate = 0f;
        downloadGraph.reset();
        outView.reset();
    }

    public final void dismissDialog(View paramView) {
        dialog.dismiss();
    }

    // close the drawer
    public void closeDrawer() {
        if (drawerLayout.A(8388611)) {
            drawerLayout.f();
        }
    }

    public final void showTypedMessage(TextView paramTextView, String paramString) {
        try {
            paramTextView.setText(paramString.substring(0, messageCharIndex + 1));
        } catch (Exception localException1) {
        }
    }

    public final void updateControls() {
        boolean isConnected = VpnStatus.isActive();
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
        inputField.setTextColor(isConnected ? getConfig().getDisabledTextColor() : getConfig().getTextColor());
        inputField2.setTextColor(isConnected ? getConfig().getDisabledTextColor() : getConfig().getTextColor());
        inputField.setHintTextColor(getConfig().getDisabledTextColor());
        inputField2.setHintTextColor(getConfig().getDisabledTextColor());
        ((TextView) findViewById(ViewIds.headerTitle)).setText(AppUtils.getHeaderTitle());
        ((TextView) findViewById(ViewIds.headerSubtitle)).setText(AppUtils.getHeaderSubtitle());
        applyTheme(getConfig().getPrimaryColor());
        updateConnectButton(isConnected);
    }

    // types the message into the view one character every 30 ms
    public final void animateMessage(String paramString, Handler paramHandler, TextView paramTextView) {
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

    public final void startConnection(String paramString) {
        String str1 = StringDecoder.decode("", "");
        prefUtil.putString(StringDecoder.decode("", ""), getConfig().getSetting(StringConstants.KEY_PRIMARY_HOST));
        String str2 = getConfig().getSetting(StringConstants.KEY_PRIMARY_HOST);
        String str3 = getConfig().getSetting(StringConstants.KEY_SECONDARY_HOST);
        String str4 = getConfig().getProfileName();
        String str5 = prefUtil.getString(StringDecoder.decode("", ""));
        String str6 = prefUtil.getString(StringDecoder.decode("", ""));
        String str7 = prefUtil.getString(StringDecoder.decode("", ""));
        String str8 = prefUtil.getString(StringDecoder.decode("", ""));
        submitConnectIntent(str4, null, str5, str8, str6, str2, str3, false, null, null, paramString, str7, null, null, null, true, get_gui_version(str1));
    }

    public final void showInfoDialog(String paramString1, String paramString2) {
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
        localView.findViewById(ViewIds.dialogHeader).setBackgroundColor(getConfig().getPrimaryColor());
        localRelativeLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        localTextView3.setTextColor(getConfig().isLightTheme() ? -16777216 : -1);
        localTextView1.setText(paramString1);
        localTextView3.setText(StringDecoder.decode("", ""));

        localView.findViewById(ViewIds.dialogExtraView).setVisibility(View.GONE);

        localRelativeLayout.setOnClickListener(view -> dismissDialog(view));

        if (paramString1.equals(StringDecoder.decode("", ""))) {
            localRelativeLayout.setVisibility(View.GONE);
        }

        final Handler localHandler = new Handler();
        new Thread(() -> animateMessage(paramString2, localHandler, localTextView2)).start();
        this.dialog.setView(localView);
        this.dialog.setCancelable(false);
        this.dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        this.dialog.show();
    }

    public final void updateSpeedBars() {
        if (!configLoading) {
            downloadGraph.update(downSpeed);
            outView.update(downloadRate);
        }
    }

    public final void openWebPage(View v) {
        startActivity(new Intent(this, webActivity.class)
                .putExtra(StringDecoder.decode("", ""),
                        this.getPref().getString(StringConstants.KEY_PROFILE, "")));
        dialog.dismiss();
    }

    public final int indexOfViewId(int id) {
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
            paramTextView.setText(paramString.substring(0, titleCharIndex + 1));
        } catch (Exception localException1) {
        }
    }

    public final String daysUntil(String paramString) {
        String[] parts = (paramString.contains(" ") ? paramString.split(" ")[0] : paramString).split(StringDecoder.decode("", ""));
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return String.format(StringDecoder.decode("", ""),
                (localCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000L);
    }

    // animator to make title in animation format.
    public final void animateTitle(String paramString, Handler paramHandler, TextView paramTextView) {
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
        if (PrideVexService.isServiceActive()) {
            resetTrafficCounters();
        }
        dialog.dismiss();
    }

    public final void disconnectAndDismiss(View v) {
        if (PrideVexService.isServiceActive()) {
            resetTrafficCounters();
        }
        applySettingAndRelogin(false);
        dialog.dismiss();
    }

    public final String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), StringDecoder.decode("", ""));
    }

    public final void runGuardedRefresh() {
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
        try {
            JSONArray jsonArray = new JSONArray(jsonData.trim());
            for (int i = 0; i < jsonArray.length(); i++) {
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
                getConfig().setIntY0(Integer.parseInt(jsonObject.getString(
                        StringDecoder.decode("", "")).isEmpty() ?
                        StringDecoder.decode("", "") :
                        jsonObject.getString(StringDecoder.decode("", ""))));
                getConfig().setBaseString(jsonObject.getString(StringDecoder.decode("", "")));
                getConfig().setStringO(jsonObject.getString(StringDecoder.decode("", "")));
                getConfig().setIntL(jsonObject.getInt(StringDecoder.decode("", "")));
                getConfig().setFlagM(jsonObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setO0Value(jsonObject.has(
                        StringDecoder.decode("", "")) ? jsonObject.getString(StringDecoder.decode("", "")) : StringDecoder.decode("", ""));
            }
        } catch (JSONException e) {
            AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public final void handleStateEvent(int paramInt) {
        if (paramInt == 1) {
            if ((connected) && (getConfig().isRefreshEnabled())) {
                startUpdateCheck();
                return;
            }
        } else if ((paramInt == 2) && (!fetchInProgress)) {
            scheduleStatusCheck();
        }
    }
}
