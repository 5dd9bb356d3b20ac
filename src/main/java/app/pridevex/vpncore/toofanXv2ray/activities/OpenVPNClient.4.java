package app.pridevex.vpncore.toofanXv2ray.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.toofanXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.toofanXv2ray.view.LinearInView;
import app.pridevex.vpncore.toofanXv2ray.view.LinearOutView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.CipherUtils;
import unnamed.ClientListeners;
import unnamed.LayoutIds;
import unnamed.LogAdapter;
import unnamed.ProfileWriter;
import unnamed.RemoteFetcher;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, ClientListeners.ConnectionListener, StringConstants, ClientListeners.ServiceListener, View.OnClickListener {

    public PrefUtil prefUtil;
    public LogAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayout advancedLayout;
    public BottomSheetBehavior bottomSheetBehavior;
    public ImageView logoImage;
    public static boolean connected = false;

    public float downloadRate = 0.0F;
    public LinearInView downloadGraph;
    public TextView statusText, detailText;

    public ImageView flagImage;

    public AlertDialog dialog;
    public boolean checkingConfig = false;
    public boolean configLoading = false;
    public boolean fetchInProgress = false;
    public LinearOutView outView;

    public final void showUpgradeDialog() {

        Dialog alertDialog = dialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            dialog.dismiss();
        }

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialogLayout, null);
        dialog = new AlertDialog.Builder(this).a();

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

            // Probes the endpoint through an HTTP proxy and reports the outcome in the dialog.
            new Handler().postDelayed(() -> {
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
                    Proxy myProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(deviceAddress, devicePort));
                    HttpURLConnection myURLConnection = (HttpURLConnection) myURL.openConnection(myProxy);
                    String headType = StringDecoder.decode("", "");
                    myURLConnection.setRequestMethod(headType);
                    myURLConnection.connect();
                    myURLConnection.getContentLength();

                    myURLConnection.setConnectTimeout(3 * 1000);

                    int i;
                    InputStream myStream = myURLConnection.getInputStream();
                    byte[] buffer = new byte[4096];
                    int bytesRead = 0;
                    while ((i = myStream.read(buffer)) != -1) {
                        bytesRead += i;
                    }
                    myStream.markSupported();
                    if (bytesRead == 333) {
                        dialogMessage.setText(message);
                        actionLabel.setText(StringDecoder.decode("", ""));
                        actionLabel.setEnabled(true);
                    } else {
                        if (myURLConnection.getResponseCode() == 200) {
                            dialogMessage.setText(message);
                            actionLabel.setText(StringDecoder.decode("", ""));
                            actionLabel.setEnabled(true);
                        } else {
                            myStream.close();
                            dialogMessage.setText(message2);
                            actionLabel.setText(StringDecoder.decode("", ""));
                            actionLabel.setEnabled(true);
                        }
                    }
                } catch (IOException exception4) {
                    actionLabel.setText(StringDecoder.decode("", ""));
                    actionLabel.setEnabled(true);
                    dialogMessage.setText(message2);
                }
            }, 1000);
        });

        dismissButton.setOnClickListener(v -> onDismissClicked(v));
        dialog.k(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        dialog.show();
    }

    public final int getServerPosition() {
        if (getConfig().getSelectedNetwork().equals(StringDecoder.decode("", ""))) {
            return 0;
        }
        networkArrayDragaPosition().length();
        return 0;
    }

    public final void showLoadingDialog() {

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialogLayout, null);
        AlertDialog loadingDialog = new AlertDialog.Builder(this).a();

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

        loadingDialog.k(dialogView);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        loadingDialog.show();
    }

    public final void saveProfileConfig() {
        try {
            SharedPreferences preferences = getPref();
            String extraKey = StringConstants.valueConstant80;
            ProfileWriter.write(preferences.getString(extraKey, ""), getPref().getString(StringConstants.valueConstant81, ""), getConfig().getProfileTarget());
            configLoading = false;
        } catch (Exception ignore) {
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
                    public void onFailure(String result) {
                        setFetchInProgress(OpenVPNClient.this, false);
                        stopLoadingAnimation(OpenVPNClient.this);

                        AppUtils.showMessage(CipherUtils.processString(StringDecoder.decode("", "")),
                                CipherUtils.processString(StringDecoder.decode("", "")));

                    }

                    @Override
                    public void onResponse(String response) {
                        setFetchInProgress(OpenVPNClient.this, false);
                        String path2 = AppUtils2.decryptSetting(response);
                        stopLoadingAnimation(OpenVPNClient.this);
                        try {
                            JSONArray serverArray = new JSONArray();
                            JSONArray networkArray = new JSONArray();
                            JSONObject data;
                            data = new JSONObject(path2);

                            boolean authValid = getConfig().isUpdateAvailable(data.getString(StringDecoder.decode("", "")),
                                    getPref().getString(StringConstants.valueConstant88, StringDecoder.decode("", "")));
                            String emptyValue = "";
                            if (authValid) {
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

                                getServerData().save(StringDecoder.decode("", ""), serverArray.toString());
                                getNetworkData().save(StringDecoder.decode("", ""), networkArray.toString());

                                loadServerArrayDragaPosition();
                                loadNetworkArrayDragaPosition();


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

                                getEditor().putString(StringConstants.valueConstant77, data.has(StringDecoder.decode("", "")) ? CipherUtils.combine(AppUtils2.decryptWithKey(data.getString(StringDecoder.decode("", ""))), AppUtils2.hexDecode(CipherUtils.key)) : "").apply();
                                getEditor().putString(StringConstants.valueConstant82, data.has(StringDecoder.decode("", "")) ? AppUtils2.decryptWithKey(data.getString(StringDecoder.decode("", ""))) : emptyValue).apply();

                                if (data.has(StringDecoder.decode("", ""))) {
                                    triggerImportJson(OpenVPNClient.this, data.getJSONArray(StringDecoder.decode("", "")).toString());
                                }
                                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                                triggerUpdateControls(OpenVPNClient.this);

                                reLoad_Configs();

                                refreshLists(OpenVPNClient.this);
                                refreshSelection(OpenVPNClient.this);

                                String formatText = StringDecoder.decode("", "");
                                String updateText = data.getString(StringDecoder.decode("", ""));
                                getDownloadSpeedText(OpenVPNClient.this).setText(String.format(formatText, updateText));
                                int serverIndex = getPref().getInt(StringDecoder.decode("", ""), 0);
                                getServerText(OpenVPNClient.this).setText(StringConstants.textListFirst[serverIndex]);

                                showInfoDialog(OpenVPNClient.this, StringDecoder.decode("", ""), data.getString(StringDecoder.decode("", "")));
                                submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                            } else {
                                String messageId = StringDecoder.decode("", "");
                                String warningText = getPref().getString(StringConstants.valueConstant89, "");
                                showInfoDialog(OpenVPNClient.this, messageId, warningText);
                            }

                        } catch (Exception ignore) {
                            setFetchInProgress(OpenVPNClient.this, false);
                        }
                    }
                });

        fetcher.startFetch();
    }

}
