package app.pridevex.vpncore.toofanXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.toofanXv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import app.pridevex.vpncore.toofanXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.toofanXv2ray.view.LinearOutView;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.StringDecoder;
import unnamed.StatusPoller;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.AppUtils;
import unnamed.ConfigUtils;
import unnamed.ViewIds;
import unnamed.LogAdapter;
import unnamed.LayoutIds;
import unnamed.TrafficMonitor;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.ConnectionListener, StringConstants, Logger.ServiceListener, View.OnClickListener {

    public RadioGroup modeGroup;
    public boolean checkingConfig = false, fetchingConfig = false, configLoading = false;
    public Handler handler;
    public static long bytesIn, bytesOut;
    public LogAdapter adapter;
    public LinearOutView outView;
    public ImageView flagImage;
    public TextView connectionStatusText, timeText, statusText, descriptionText;
    public LinearLayout advancedLayout;
    public Switch toggleSwitch;
    public RecyclerView recyclerView;
    public Button connectButton;
    public PrefUtil prefUtil;
    public Spinner protocolSpinner, modeSpinner;
    public AlertDialog dialog;
    public float downSpeed = 0, downloadRate = 0;
    public int retryCount = 0;

    public final boolean importJsonConfig() {
        if (getPref().getBoolean(StringDecoder.decode("", ""), true)) {
            extractZipConfig();
            init_default_preferences(prefUtil, getDEditor());

            try {
                final String isJson = ConfigUtils.readFileOrAsset(this, StringDecoder.decode("", ""));
                final JSONObject rootObject = new JSONObject(isJson);

                final JSONArray serversmergeArray = new JSONArray();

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

                getEditor().putString(StringConstants.KEY_CONFIG_PAYLOAD, ConfigUtils.decryptWithKey(rootObject.getString(StringDecoder.decode("", "")))).apply();

                getEditor().putString(StringConstants.KEY_CONFIG_EXTRA_PAYLOAD, rootObject.has(StringDecoder.decode("", "")) ? ConfigUtils.decryptWithKey(rootObject.getString(StringDecoder.decode("", ""))) : "").apply();

                if (rootObject.has(StringDecoder.decode("", ""))) {
                    importServerList(rootObject.getJSONArray(StringDecoder.decode("", "")).toString());
                }

                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();

                reLoad_Configs();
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
        for (retryCount = 0; retryCount < str.length(); retryCount++) {
            handler.post(() -> showTypedText(textView, str));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final void connectVpn() {
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        bytesIn = 0;
        bytesOut = 0;
        resetSpeedMeters();

        if (Logger.isConnected()) {
            resetTrafficCounters();
            cancelDelayedRun();
            return;
        }
        if (getConfig().shouldPauseLog()) {
            adapter.pauseLogging();
        }
        if (canConnect()) {

            if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty() && !getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {
                prepareAndConnect();

            } else {
                prepareAndConnect();

            }
        }
    }

    public final void updateSpinners() {

        findViewById(ViewIds.protocol_main).setVisibility(getServerPosition());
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
            otherMode = getConfig().getTunnelMode() == 8 ? 0 : (getConfig().getTunnelMode() == 1 || getConfig().getTunnelMode() == 2 ||
                    getConfig().getTunnelMode() == 4 || getConfig().getTunnelMode() == 5 ? 0 : 1);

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

        getEditor().putInt(StringDecoder.decode("", ""), indexOfViewId(checkedId)).apply();

        toggleSwitch.setVisibility(View.GONE);

        getPref().getBoolean(StringDecoder.decode("", ""), false);

        try {
            JSONObject obj = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());

            String spinn = describeType(obj);
            if (!getPref().getString(StringConstants.KEY_NETWORK_TYPE, "").equals(spinn)) {
                getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
            }

            getEditor().putString(StringConstants.KEY_NETWORK_TYPE, spinn).apply();

            if (spinn.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.provider_p_type);
            } else if (spinn.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.provider_v_type);
            } else if (spinn.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.provider_h_type);
            } else if (obj.getInt(StringDecoder.decode("", "")) != 2 && obj.getInt(StringDecoder.decode("", "")) != 3) {
                ((TextView) findViewById(ViewIds.open_vpn_cl_details)).setText(StringDecoder.decode("", ""));
                modeGroup.check(ViewIds.provider_c_type);
            } else {
                modeGroup.check(ViewIds.provider_switch_type);
                ((TextView) findViewById(ViewIds.open_vpn_cl_details)).setText(StringDecoder.decode("", ""));
            }

        } catch (JSONException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            modeGroup.check(ViewIds.provider_c_type);
        }

        reLoad_Configs();
        updateServerDisplay();
        updateNetworkDisplay();

        descriptionText.setText(StringConstants.textListFirst[indexOfViewId(checkedId)]);

        updateSpinners();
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
        AlertDialog dialog = new AlertDialog.Builder(this).create();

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
        if (isChecked) {
            getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
            modeGroup.check(ViewIds.provider_switch_type);
        } else {
            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
            modeGroup.check(ViewIds.provider_c_type);
        }
    }

    public final void checkForUpdates() {
        startUpdateCheck();
        if (!StatusPoller.running) {
            new StatusPoller(this::handleStateChange).start();
        }
    }

    public final void mergeServerLists() {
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
        new Thread(this::mergeServerLists).start();
    }

    public final void prepareAndConnect() {
        Intent vpnServiceIntent = VpnService.prepare(this);
        if (vpnServiceIntent != null) {
            try {
                startActivityForResult(vpnServiceIntent,
                        1); // Prepare the VPN service
            } catch (ActivityNotFoundException ignored) {
            }
            return;
        }

        if (getConfig().getTunnelType().equals(StringDecoder.decode("", ""))) {

            if (removeServer()) {
                startV2rayService();
                return;
            }
        }
        String vpnName = getPref().getString(StringDecoder.decode("", ""), "");

        if (vpnName.contains(StringDecoder.decode("", "")) || vpnName.contains(StringDecoder.decode("", "")) || vpnName.contains(StringDecoder.decode("", "")) ||
                vpnName.contains(StringDecoder.decode("", "")) || vpnName.contains(StringDecoder.decode("", "")) || vpnName.contains(StringDecoder.decode("", ""))) {
            showInfoDialog2();
            return;
        }

        startV2rayService();
    }
}
