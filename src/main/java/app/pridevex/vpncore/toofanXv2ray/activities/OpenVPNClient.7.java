package app.pridevex.vpncore.toofanXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import app.pridevex.vpncore.toofanXv2ray.service.OpenVPNService;
import app.pridevex.vpncore.toofanXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.toofanXv2ray.view.LinearOutView;
import app.pridevex.vpncore.toofanXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.AnimIds;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.ClientController;
import unnamed.Encoder;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.SecurePrefs;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.ThemeHelper;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.ConnectionListener, StringConstants, Logger.ServiceListener,
        View.OnClickListener {
    public static boolean connected = false;
    public static long bytesIn = 0L;
    public static long bytesOut = 0L;
    public Animation loadingAnimation;
    public TextView titleText;
    public TextView messageText;
    public RotateLoading rotateLoading;
    public Button connectButton;
    public TextView statusText;
    public LinearLayout leftPanel;
    public TextView summaryText;
    public TextView timeText;
    public LinearLayout advancedLayout;
    public TextView descriptionText;
    public TextView detailText;
    public ClientController controller;
    public Handler handler;
    public ImageView headerImage;
    public androidx.appcompat.app.a dialog;
    public LinearOutView linearOutView;
    public Switch toggleSwitch;
    public PrefUtil prefUtil;
    public BottomSheetBehavior bottomSheetBehavior;
    public RadioGroup modeGroup;
    public ImageView statusImage;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean connecting = false;
    public float slideOffset = 0.0F;
    public boolean checkingConfig = false;
    public boolean fetchingConfig = false;
    public boolean configLoading = false;
    public String defaultProfileName = StringDecoder.decode("", "");
    public int retryCount = 0;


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
                    String importValue = AppUtils2.decryptSetting(AppUtils2.readUriText(this, uri));
                    try {
                        JSONArray vpn_server_config = new JSONArray();
                        JSONArray vpn_network_config = new JSONArray();
                        JSONObject jsonObject = new JSONObject(importValue);
                        if (getConfig().isNewConfig(jsonObject.getString(StringDecoder.decode("", "")), getPref().getString(CONFIG_NAME, StringDecoder.decode("", "")))) {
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
                            getServerData().save(StringDecoder.decode("", ""), vpn_server_config.toString());

                            getNetworkData().save(StringDecoder.decode("", ""), vpn_network_config.toString());
                            /** reload server and network data **/
                            loadServerArrayDragaPosition();
                            loadNetworkArrayDragaPosition();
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
                    if (PrideVexService.isServiceActive())
                        resetTrafficCounters();
                }

            }
            break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == ViewIds.connect_button) {
            connectVpn();
        } else if (view.getId() == ViewIds.config_panel) {
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        } else if (view.getId() == ViewIds.server_panel) {
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        }
    }

    public int connectionState;

    @Override
    public void onColorSelection(int code) {
        connectionState = code;
        applyTheme(code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        handler = new Handler();

        prefUtil = new PrefUtil(PrideVexApplication.getDefaultPrefs());
        new AppUtils2(this);
        new SecurePrefs(PrideVexApplication.getDefaultPrefs());
        loadingAnimation = AnimationUtils.loadAnimation(this,
                AnimIds.loading);
        /** service **/
        doBindService();
        loadSavedConfig();
        resetConfig();
        /** colors **/
        findViewById(ViewIds.main_layout)
                .setBackgroundColor(getConfig().getBackgroundColor());
        bindViews();

        checkStoragePermission();

        registerBackHandler();

        loadV2RaySetups();

        descriptionText = findViewById(ViewIds.mode_description);
        descriptionText.setTextSize(1, 8f);
        descriptionText.setText(StringConstants.textListFirst[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        leftPanel.setOnClickListener(this);
        advancedLayout.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        submitReloadProfileIntent(getPref()
                .getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        if (ThemeHelper.checkSelfPermission(this, StringDecoder.decode("", "")) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{StringDecoder.decode("", "")}, 1234);
        /** select modes **/


        modeGroup = findViewById(ViewIds.mode_group);
        modeGroup.check(new int[]{ViewIds.mode_first, ViewIds.mode_second, ViewIds.mode_third, ViewIds.mode_fourth, ViewIds.mode_fifth}[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        modeGroup.setOnCheckedChangeListener(this::onRadioGroupChanged);

        getEditor().putInt(SERVER_POSITION, getPref().getInt(SERVER_POSITION,
                0)).apply();
        getEditor().putInt(NETWORK_POSITION, getNetworkPositionN()).apply();
        toggleSwitch.setOnCheckedChangeListener(this::onSwitchToggled);
        boolean on = getPref().getBoolean(StringDecoder.decode("", ""), false);

        toggleSwitch.setChecked(on);

        fetchRemoteConfig();
        if (!configLoading)
            scheduleRetry();

        showUpdateNoticeIfNeeded();
        getEditor().putString(DEVICE_ID, AppUtils.getDeviceId(this)).apply();
        new Handler(Looper.getMainLooper()).postDelayed(this::mergeListsAsync, 2500);
        new Handler(Looper.getMainLooper()).postDelayed(this::showConnectionCheck, 15000);
    }

    public final void scheduleRetry() {
        if (getConfig().isStatusCheckEnabled()) {
            configLoading = true;
            new Handler().postDelayed(this::resetVpnStatus, 10000);
        }
    }

    public final void typeText(TextView view, String message) {
        try {
            view.setText(message.substring(0, retryCount + 1));
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelDelayedRun();
        unregisterAndUnbind();
    }

    @Override
    public void onFragmentDone(String tag) {
        if (tag.equals(StringDecoder.decode("", ""))) {
            getConfig().setThemeColor(connectionState);
            applyTheme(connectionState);
        } else {
            applyTheme(
                    getConfig().getThemeColor());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showMessageDialog(getPref().getString(CONFIG_MESSAGE, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.addConnectionListener(this);
        Logger.addServiceListener(this);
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

        if (bottomSheetBehavior.K() == bottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.S(bottomSheetBehavior.STATE_COLLAPSED);
        }
        if (!configLoading)
            scheduleRetry();
    }

    @Override
    public void onStart() {
        super.onStart();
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
        dialog.dismiss();
    }

    public void updateConnectionStats() {
        try {
            if (Logger.isVpnActive() && !connected) {
                if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    Logger.updateByteCount(stats.bytesOut, stats.bytesIn);
                } else {
                    bytesOut += getUpDateBytes().getBytesOutDelta();
                    bytesIn += getUpDateBytes().getBytesInDelta();
                    Logger.updateByteCount(bytesOut, bytesIn);
                }
            }
            if (Logger.isVpnActive() && connected) {
                if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    Logger.updateByteCount(stats.bytesOut, stats.bytesIn);
                } else if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))
                        || getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
                    bytesOut += getUpDateBytes().getBytesOutDelta();
                    bytesIn += getUpDateBytes().getBytesInDelta();
                    Logger.updateByteCount(bytesOut, bytesIn);
                } else {
                    Logger.updateByteCount(getUpDateBytes().getBytesOut(), getUpDateBytes().getBytesIn());
                }

            }

        } catch (Exception ignored) {
        }
    }

    public Runnable pendingRunnable;

    public void scheduleStatusRefresh() {
        if (connecting)
            return;
        connecting = true;
        if (pendingRunnable != null)
            mainHandler.removeCallbacks(pendingRunnable);
        pendingRunnable = this::runGuardedRefresh;
        mainHandler.postDelayed(pendingRunnable, 16000);
    }

}
