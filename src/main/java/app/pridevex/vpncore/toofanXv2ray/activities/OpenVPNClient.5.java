package app.pridevex.vpncore.toofanXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import app.pridevex.vpncore.toofanXv2ray.service.OpenVPNService;
import app.pridevex.vpncore.toofanXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.toofanXv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.toofanXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.toofanXv2ray.view.LinearOutView;
import app.pridevex.vpncore.toofanXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.belvetec.ang.util.PrideVexAppManager;
import com.belvetec.ang.util.SpeedtestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import net.openvpn.openvpn.OpenVPNPrefs;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.StringDecoder;
import unnamed.RemoteFetcher;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.AppUtils;
import unnamed.ClipboardUtils;
import unnamed.VpnSettings;
import unnamed.ConnectionStatus;
import unnamed.ViewIds;
import unnamed.LogAdapter;
import unnamed.LayoutIds;
import unnamed.StringIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback, Logger.ConnectionListener, StringConstants, Logger.ServiceListener, View.OnClickListener {

    public DrawerLayout drawerLayout;
    public TextView speedOutText;
    public TextView lastUpdateText;
    public TextView latencyText;
    public RotateLoading loadingView;
    public TextView bytesInText;
    public TextView bytesOutText;
    public LinearLayout advancedLayout;
    public TextView connectionInfoText;
    public TextView descriptionText;
    public TextView connectionStatusText;
    public TextView timeText;
    public TextView statsText;
    public LogAdapter adapter;
    public ImageView logoImage;
    public Handler handler;
    public AlertDialog dialog;
    public CircleProgressBar progressBar;
    public LinearOutView outView;
    public Switch toggleSwitch;
    public PrefUtil prefUtil;
    public EditText inputField;
    public EditText inputField2;
    public BottomSheetBehavior logSheetBehavior;
    public RecyclerView recyclerView;
    public ImageView flagImage;
    public RemoteFetcher statusHelper;
    public final Handler delayHandler = new Handler();
    public float downSpeed = 0.0F;
    public float downloadRate = 0.0F;
    public boolean fetchingConfig = false;
    public boolean fetchInProgress = false;
    public int pendingState = 0;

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
            hc.connect();

            // --- Read the body and count its bytes ---
            hc.getContentLength();
            hc.setConnectTimeout(3000);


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
                dlg.dismiss();
                startV2rayService();
            } else {
                if (hc.getResponseCode() == 200) {
                    // --- Treat as healthy: dismiss dialog and start VPN ---
                    dlg.dismiss();
                    startV2rayService();
                } else {
                    inputStream.close();

                    // --- Unhealthy: show message and re-enable OK button ---
                    serverMessageTextView.setText(checkString);
                    serverOkButton.setText(StringDecoder.decode("", ""));
                    serverOkButton.setEnabled(true);

                }
            }
        } catch (IOException e) {
            // --- Any error: show message and re-enable OK button ---
            serverOkButton.setText(StringDecoder.decode("", ""));
            serverOkButton.setEnabled(true);
            serverMessageTextView.setText(checkString);
        }
    }

    public final void startDelayedCheck(final TextView serverMessageTextView,
                                        final TextView serverOkButton,
                                        final AlertDialog dlg, View view) {
        // --- Initial dialog state ---
        serverMessageTextView.setText(StringDecoder.decode("", ""));
        serverOkButton.setEnabled(false);
        serverOkButton.setText(StringDecoder.decode("", ""));


        // --- Delay 1s then run network check ---
        new Handler().postDelayed(() -> checkServerStatus(dlg, serverMessageTextView, serverOkButton),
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
                    closeLogSheet(OpenVPNClient.this);
                    return;
                }

                // --- DEFAULT ACTION: Show Exit Dialog ---
                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                    getDialog(OpenVPNClient.this).dismiss();
                }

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

    public void closeStartDrawer() {
        drawerLayout.H(GravityCompat.START);
    }

    // Handle navigation item selection
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == ViewIds.v_proxy) {

            closeDrawer();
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
            if (!Logger.isRestricted()) {
                showServerInputDialog();
            }

        } else if (id == ViewIds.loadSshConfig) {
            closeDrawer();
            showLoadingDialog();

        } else if (id == ViewIds.force_g) {
            closeDrawer();
            if (PrideVexService.isServiceActive()) {

                resetTrafficCounters();
            }
            applySettingAndRelogin(false);

        } else if (id == ViewIds.checkDate) {
            closeDrawer();
            showUpgradeDialog();

        } else if (id == ViewIds.downloadConfig) {
            closeDrawer();
            scheduleStatusCheck();
            downloadProfile();

        } else if (id == ViewIds.layout) {
            closeDrawer();

            ColorChooserFragment dlgFrag = new ColorChooserFragment();
            dlgFrag
                    .preselect(getConfig().getDefaultInt())           // currently selected color
                    .show(getSupportFragmentManager(), StringDecoder.decode("", ""));

        } else if (id == ViewIds.vnotification) {
            closeDrawer();

            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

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
            if (!fetchInProgress) {
                downloadConfig();
            }
        } catch (Exception e) {                                  // guard against crashes in this path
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

        lastUpdateText.setText(downSpeed + getConfig().getLabel() + StringDecoder.decode("", ""));
        latencyText.setText(downloadRate + getConfig().getConfigName() + StringDecoder.decode("", ""));

        final TextView hintStats = findViewById(ViewIds.UserStatsText);
        final boolean idleIn = totalIn.equals(StringDecoder.decode("", ""));
        final boolean idleOut = totalOut.equals(StringDecoder.decode("", ""));
        String hint = (idleIn && idleOut) ? StringDecoder.decode("", "") : StringDecoder.decode("", "");

        hintStats.setText(hint);
    }


    public final void scheduleStatusPoll(final Handler h) {
        try {
            if (!fetchingConfig) {
                fetchRemoteConfig();
            }

        } catch (Exception e) {

        }

        h.postDelayed(this::checkVpnStatusOnce, 2000L);
    }

    public final void scheduleStoragePermissionCheck() {
        // Continue flow on main thread (even if the caller was a background thread)
        new Handler(Looper.getMainLooper())
                .postDelayed(this::resetConfigFlag, 1000L);
    }

    public final void retryVpnStatus() {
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

        resolveExternalPkiAlias(getSelectedProfile(), alias -> startConnection(alias));

    }

    @Override
    public void onConnectionState(final String status,
                                  final String what,
                                  final int progress,
                                  final ConnectionStatus priorState) {

        {
            final boolean wasConnected = priorState.equals(ConnectionStatus.CONNECTED);
            if (wasConnected && getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {

                SpeedtestUtil.testConnection(this, priorState.equals(ConnectionStatus.CONNECTED));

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
        cancelDelayedRun();
        delayHandler.postDelayed(statusUpdater, 1000L);
    }

    public final void retryStatusCheck() {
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

        OpenVPNService.ProfileList profileManager = OpenVPNClient.this.profile_list();
        if (profileManager != null) {
            return profileManager.findProfile(getConfig().getProfileName());
        }
        return null;
    }


    public final void scheduleRetryCheck(final Handler h) {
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
    public final boolean onDrawerMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
                adapter.pauseLogging();
                break;
            case 2:
                // Copy logs to clipboard
                if (ClipboardUtils.copyToClipboard(this, Logger.getLogs())) {
                    AppUtils.showMessage(
                            resString(StringIds.notice_title),
                            StringDecoder.decode("", "")
                    );
                }
                break;
        }
        return true;
    }
}
