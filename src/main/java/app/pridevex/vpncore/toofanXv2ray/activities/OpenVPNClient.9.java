package app.pridevex.vpncore.toofanXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import app.pridevex.vpncore.toofanXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.toofanXv2ray.view.LinearInView;
import app.pridevex.vpncore.toofanXv2ray.view.LinearOutView;
import app.pridevex.vpncore.toofanXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.CipherUtils;
import unnamed.DrawableIds;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.RemoteFetcher;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.ConnectionListener, StringConstants, Logger.ServiceListener, View.OnClickListener {
    public static native String aKiUrl();
    public static native String aUrl(Context context);


    public BottomSheetBehavior bottomSheetBehavior;
    public BottomSheetBehavior logSheetBehavior;

    public ImageView flagImage;
    public CheckBox checkBox;
    public TextView statusText;
    public Button connectButton;
    public ImageView logoImage;

    public RotateLoading loadingView;
    public CircleProgressBar progressBar;
    public LinearInView downloadGraph;
    public LinearOutView outView;
    public static long bytesIn;
    public static long bytesOut;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public LogAdapter adapter;
    public RemoteFetcher statusHelper;
    public Runnable pendingRunnable;
    public static boolean connected;
    public boolean busy = false;
    public boolean connecting = false;
    public boolean checkingConfig = false;
    public Animation loadingAnimation;
    public androidx.appcompat.app.AlertDialog dialog;

    // Fetches the remote configuration and merges it with the locally added servers and networks.
    public final void downloadConfig() {
        if (!AppUtils.isOnline(this) )  { return; }

        fetchInProgress = true;
        String url = getPref().getString(valueConstant79, "");
        statusHelper = new RemoteFetcher(url, getConfig().getRequestParams(), connected, new RemoteFetcher.Callback() {
            @Override
            public void onError(String result) {
                try {
                    setReconnecting(OpenVPNClient.this,false);
                } finally {

                    getRemoteFetcher(OpenVPNClient.this).cancel();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    setReconnecting(OpenVPNClient.this,false);

                    String decrpt = AppUtils2.decryptSetting(response);

                    JSONArray jsonArray = new JSONArray();
                    JSONArray jsonArray2 = new JSONArray();
                    JSONObject jsonObject = new JSONObject(decrpt);


                    SharedPreferences pref = getPref();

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

                    getServerData().save(StringDecoder.decode("",""), jsonArray.toString());
                    getNetworkData().save(StringDecoder.decode("",""), jsonArray2.toString());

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
                    triggerServerRefresh(OpenVPNClient.this);
                    triggerNetworkRefresh(OpenVPNClient.this);
                    getDownloadSpeedText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("",""),jsonObject.getString(StringDecoder.decode("",""))));
                    getServerText(OpenVPNClient.this).setText(textListFirst[pref.getInt(StringDecoder.decode("",""),0)]);
                    triggerShowMessage(OpenVPNClient.this,DrawableIds.messageIcon,StringDecoder.decode("",""),jsonObject.getString(StringDecoder.decode("","")),3);
                    triggerStateRefresh(OpenVPNClient.this);
                    submitReloadProfileIntent(pref.getString(StringDecoder.decode("",""), StringDecoder.decode("","")));

                } catch (Exception e) {
                    setReconnecting(OpenVPNClient.this,false);

                } finally {
                    getRemoteFetcher(OpenVPNClient.this).cancel();
                }
            }
        });
        statusHelper.startFetch();
    }

    public final void saveDialogInput(EditText bc, EditText userIn, EditText passIn, androidx.appcompat.app.AlertDialog aDialog, View v) {
        String maxP = bc.getText().toString().trim();

        checkBox.setChecked(true);

        getEditor().putBoolean(StringDecoder.decode("",""), true).apply();

        getEditor().putString(StringDecoder.decode("",""), userIn.getText().toString().trim()).apply();
        getEditor().putString(StringDecoder.decode("",""), passIn.getText().toString().trim()).apply();

        getConfig().setLimit(Integer.parseInt(maxP.isEmpty() ? StringDecoder.decode("","") : maxP));

        aDialog.dismiss();
    }

    public final String describeType(JSONObject jsonObject) throws JSONException {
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
        delayHandler.removeCallbacks(statusUpdater);
    }

    public final void onNegativeClick(androidx.appcompat.app.AlertDialog aDialog, View v) {

        checkBox.setChecked(false);

        getEditor().putBoolean(StringDecoder.decode("",""), false).apply();

        aDialog.dismiss();
    }

    public final void resetPendingState() {
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        busy = false;
        connecting = false;
    }
    public final Handler delayHandler = new Handler();
    public boolean fetchInProgress = false;
    public int pendingState = 0;
    public final boolean canConnect() {
        if (!AppUtils.checkEnvironment()) {
            submitDisconnectIntent();
            AppUtils.showMessage(StringDecoder.decode("",""), new String(new byte[]{}) + " " + resString(StringIds.environmentWarning));
            addlogInfo(StringDecoder.decode("","") + new String(new byte[]{}) + " " + resString(StringIds.environmentWarning));
            return false;
        }

        if (!reLoad_Configs()) {
            AppUtils.showMessage(StringDecoder.decode("",""), StringDecoder.decode("","")); return false;
        }

        if (!AppUtils.isOnline(this)) {
            AppUtils.showMessage(StringDecoder.decode("",""), StringDecoder.decode("",""));
            return false;
        }

       if (AppUtils.isRestricted(this)) {
            AppUtils.showMessage(StringDecoder.decode("",""), StringDecoder.decode("", ""));
           progressBar.setProgressWithAnimation(0);
            submitDisconnectIntent();
            return false;
        }


        findViewById(ViewIds.statusPanel).setVisibility(getPanelVisibility());

        if (getPref().getBoolean(valueConstant01, false)) {
            addlogInfo(StringDecoder.decode("", ""));
            showWarningDialog();
            return false;
        }


        if (getPref().getString(valueConstant98, "").length() < 2 || getPref().getString(valueConstant99, "").length() < 2) {
            AppUtils.showMessage(StringDecoder.decode("",""), StringDecoder.decode("", ""));
            return false;
        }

        return true;
    }

    public final void resetConfigFlag() {
        try {
            getConfig().setConfigFlag(false);
        } catch (Exception e) {
        }
    }

    public int messageCharIndex = 0;
    public float downSpeed = 0;

    public void resetTrafficCounters() {
        bytesIn = 0;
        bytesOut = 0;
        getEditor().putInt(StringDecoder.decode("","") ,0).apply();
        resetPendingState();
        submitDisconnectIntent();
    }

    public final void scheduleStatusCheck() {
        android.os.Handler h = new android.os.Handler();
        h.postDelayed(() -> scheduleStatusPoll(h), 3000);
    }
    public final void onDialogDismiss(View v) {
        dialog.dismiss();
    }
    public float downloadRate = 0;

    public final void setupHelpers() {
        Logger.subscribe(this);
        Logger.register(this);
    }
    public final void resetUi(boolean fullReset) {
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
