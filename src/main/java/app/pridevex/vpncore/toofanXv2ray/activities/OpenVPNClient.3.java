package app.pridevex.vpncore.toofanXv2ray.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.toofanXv2ray.utils.PrefUtil;
import app.pridevex.vpncore.toofanXv2ray.view.LinearOutView;
import app.pridevex.vpncore.toofanXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.AppUtils;
import unnamed.ConfigFetcher;
import unnamed.ConfigFetcher2;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.ConnectionListener, StringConstants, Logger.ServiceListener, View.OnClickListener {
    public static boolean connected = false;
    public RotateLoading loadingView;
    public BottomSheetBehavior bottomSheetBehavior;
    public DrawerLayout drawerLayout;
    public AlertDialog dialog;
    public TextView serverText;
    public TextView connectionStatusText;
    public TextView connectionInfoText;
    public Button connectButton;
    public ImageView logoImage;
    public Switch toggleSwitch;
    public ImageView iconImage;
    public TextView latencyText;
    public RecyclerView recyclerView;
    public LogAdapter adapter;
    public LinearLayout leftPanel;
    public BottomSheetBehavior logSheetBehavior;
    public TextView bytesInText, bytesOutText;
    public LinearOutView outView;
    public RadioGroup modeGroup;
    public PrefUtil prefUtil;
    public EditText inputField;
    public LinearLayout networkPanel;
    public boolean connecting = false;

    public final Handler delayHandler = new Handler();
    public boolean checkingConfig = false;
    public boolean fetchingConfig = false;


    public final void showConnectionCheck() {
        ConfigFetcher2 fetcher = new ConfigFetcher2(this, getConfig().getServerUrl(), connected, getConfig());
        fetcher.setListener(new ConfigFetcher2.ConfigListener() {
            @Override
            public void onResult(boolean connected, String config) {
                if (connected)
                    try {
                        OpenVPNClient.handleFetchResult(OpenVPNClient.this, StringDecoder.decode("", ""), config);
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
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                fetcher.startFetch();
            } catch (Exception e) {
            }
        }
    }

    public final void updateNetworkDisplay() {
        try {
            networkPanel.setVisibility(leftPanel.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
            if (serverText.getVisibility() == View.GONE) {
                networkPanel.setVisibility(View.GONE);
                return;
            }

            JSONObject item = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());

            connectionStatusText.setText(item.getString(StringDecoder.decode("", "")));

            TextView descView = findViewById(ViewIds.subtitleTextViewx2);
            TextView resolverView = findViewById(ViewIds.titleTextView2x2);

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

            try (InputStream flagStream = getAssets().open(StringDecoder.decode("", "")
                    + item.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {
                Drawable flag = Drawable.createFromStream(flagStream, null);
                ImageView flagImage = findViewById(ViewIds.flagImageView2x);
                flagImage.setImageDrawable(flag);
            } catch (IOException ignored) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }

            connectionStatusText.setTextSize(1, 11);
            descView.setTextSize(1, 7);

            getPref().getBoolean(StringDecoder.decode("", ""), false);
            findViewById(ViewIds.rootView).setVisibility(View.GONE);
            findViewById(ViewIds.titleTextView7).setVisibility(View.GONE);

            // --- Mode Radio Group Setup ---
            if (connName.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.radioButtonx3xx);
            } else if (connName.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.radioButtonx2xx);
            } else if (connName.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.radioButton3xx);
            } else {
                // Fallback by type
                switch (item.getInt(StringDecoder.decode("", ""))) {
                    case 2:
                    case 3:
                        modeGroup.check(ViewIds.radioButtonx1);
                        ((TextView) findViewById(ViewIds.titleTextView7)).setText(StringDecoder.decode("", ""));
                        break;
                    default:
                        modeGroup.check(ViewIds.radioButtonx0);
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
            networkPanel.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            getEditor().putInt(valueConstant101, 0).apply();
            networkPanel.setVisibility(View.VISIBLE);
        }
    }

    public final void fetchRemoteConfig() {
        ConfigFetcher fetcher = new ConfigFetcher(this, getConfig().getServerUrl(), connected, getConfig());
        fetchingConfig = true;
        fetcher.setListener(new ConfigFetcher.ConfigListener() {
            @Override
            public void onConfig(boolean connected, String ovpn, String user, String pass, String ovpnFlag,
                                 boolean vpnDragaServer, String xray) {
                try {
                    OpenVPNClient.setShowDialog(OpenVPNClient.this, false);
                    OpenVPNClient.this.getConfig().setVpnDragaServer(vpnDragaServer);

                    if (!pass.isEmpty() && !pass.equals(getPref().getString(valueConstant80, ""))) {
                        getEditor().putString(valueConstant80, pass).apply();
                        getEditor().putString(valueConstant81, ovpnFlag).apply();
                    }

                    if (!xray.isEmpty() && !xray.equals(getPref().getString(valueConstant77, "")))
                        getEditor().putString(valueConstant77, xray).apply();

                    if (!user.isEmpty() && !user.equals(getPref().getString(valueConstant79, "")))
                        getEditor().putString(valueConstant79, user).apply();

                    if (connected)
                        OpenVPNClient.handleFetchResult(OpenVPNClient.this, StringDecoder.decode("", ""), ovpn);

                } finally {
                    fetcher.cancelFetch();
                }
            }

            @Override
            public void onError(String msg) {
                try {
                    OpenVPNClient.setShowDialog(OpenVPNClient.this, false);
                } finally {
                    fetcher.cancelFetch();
                }
            }
        });
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                fetchingConfig = false;
                fetcher.startFetchIfConnected();
            } catch (Exception e) {
            }
        } else {
            String title = StringDecoder.decode("", "");
            String msg = StringDecoder.decode("", "");
            AppUtils.showAlert(title, msg);
        }
    }

    public final void updateServerDisplay() {
        try {
            JSONObject item = serverArrayDragaPosition().getJSONObject(getPref().getInt(valueConstant100, 0));

            serverText.setText(item.getString(StringDecoder.decode("", "")));

            TextView resolverView = findViewById(ViewIds.titleTextViewx2);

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
            ImageView flagImage = findViewById(ViewIds.flagImageViewx);
            flagImage.setImageDrawable(flag);

            serverText.setTextSize(1, 11);
            descView.setTextSize(1, 7);

            if (item.getInt(StringDecoder.decode("", "")) == 0) {
                descLayout.setBackgroundResource(DrawableIds.button_bg_boundry);
            } else if (item.getInt(StringDecoder.decode("", "")) == 1) {
                descLayout.setBackgroundResource(DrawableIds.button_bg_if_no_pro_lock);
            } else if (item.getInt(StringDecoder.decode("", "")) == 2) {
                descLayout.setBackgroundResource(DrawableIds.button_bg2);
            }

            if (getPref().getBoolean(StringDecoder.decode("", ""), false)
                    && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                serverText.setText(StringDecoder.decode("", ""));
                descView.setText(StringDecoder.decode("", ""));
                ImageView flagImage1 = findViewById(ViewIds.flagImageViewx);
                flagImage1.setImageResource(DrawableIds.bd);
                descLayout.setBackgroundResource(DrawableIds.button_bg_not_logged_in);
            }

            leftPanel.setVisibility(View.VISIBLE);

            if (getPref().getBoolean(valueConstant01, false)) {
                descLayout.setBackgroundResource(DrawableIds.button_bg_not_logged_in);
                descView.setText(StringDecoder.decode("", ""));
            }

            updateSpinners();
            flagStream.close();
        } catch (Exception e) {
            leftPanel.setVisibility(View.VISIBLE);
            getEditor().putInt(valueConstant100, 0);
            updateSpinners();
        }
    }

    public final void scheduleDelayedChecks() {
        Handler handler = new Handler();
        handler.postDelayed(() -> scheduleVpnStatusCheck(handler), 10000);
        handler.postDelayed(() -> scheduleRetryCheck(handler), 37_000);
    }

    public final void showBatteryOptimizationDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.conn_warning, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        TextView titleText = dialogView.findViewById(ViewIds.batteryTitle);
        TextView acceptBtn = dialogView.findViewById(ViewIds.batteryAccept);
        TextView messageText = dialogView.findViewById(ViewIds.batteryMessage);
        TextView cancelBtn = dialogView.findViewById(ViewIds.batteryCancel);
        RelativeLayout cancelButton = dialogView.findViewById(ViewIds.cancel_button);

        dialogView.findViewById(ViewIds.LinearLayout3x).setBackgroundColor(getConfig().getPrimaryColor());
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));

        messageText.setTextColor(getConfig().getTextColor());
        messageText.setText(StringIds.batteryOptimizationMessage);

        acceptBtn.setTextColor(getConfig().getPrimaryColor());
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
            String updateCodeC75C = getPref().getString(valueConstant81x, StringDecoder.decode("", ""));
            int serverVersionC124C = Integer.parseInt(updateCodeC75C.isEmpty() ? StringDecoder.decode("", "") : updateCodeC75C);
            int currentVersionC124C = 106;

            if (currentVersionC124C < serverVersionC124C) {
                String titleC75C = getPref().getString(valueConstant81y, StringDecoder.decode("", ""));
                String messageC75C = getPref().getString(valueConstant81z, "");
                showInfoDialog2(titleC75C, messageC75C);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final void showInfoDialog() {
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
        textView3.setTextColor(getConfig().getPrimaryColor());


        dialogView.findViewById(ViewIds.LinearLayout3x).setBackgroundColor(getConfig().getPrimaryColor());
        button.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));

        textView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        textView2.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        textView.setText(StringDecoder.decode("", ""));
        textView1.setText(StringDecoder.decode("", ""));
        textView2.setText(StringDecoder.decode("", ""));
        textView3.setText(StringDecoder.decode("", ""));

        button.setOnClickListener((View e) -> clearAppData(e));
        dialogView.findViewById(ViewIds.closeButton).setOnClickListener(this::dismissDialog2);

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        dialog.show();
    }

    public final void applySettingAndRelogin(boolean logEnabled) {
        getEditor().putBoolean(valueConstant58, logEnabled);
        getConfig().setLogEnabled(logEnabled);
        getEditor().putBoolean(valueConstant57x0, true);
        getEditor().apply();
        String msg = StringDecoder.decode("", "");
        String title = StringDecoder.decode("", "");
        AppUtils.showAlert(msg, title);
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
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.conn_warning, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();

        TextView titleText = dialogView.findViewById(ViewIds.batteryTitle);
        TextView messageText = dialogView.findViewById(ViewIds.batteryMessage);
        TextView ok_button = dialogView.findViewById(ViewIds.batteryCancel);
        RelativeLayout cancelButton = dialogView.findViewById(ViewIds.cancel_button);

        messageText.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.LinearLayout3x).setBackgroundColor(getConfig().getPrimaryColor());
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));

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
        if (drawerLayout.A(8388611)) {
            return true;
        } else {
            return false;
        }
    }

}
