package app.pridevex.vpncore.toofanXv2ray.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import app.pridevex.vpncore.toofanXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.toofanXv2ray.view.LinearInView;
import app.pridevex.vpncore.toofanXv2ray.view.LinearOutView;
import app.pridevex.vpncore.toofanXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import java.util.Objects;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationRes;
import unnamed.StringDecoder;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.AppUtils;
import unnamed.ProxyClient;
import unnamed.MenuPopup;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LogAdapter;
import unnamed.LayoutIds;
import unnamed.CipherUtils;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback, Logger.ConnectionListener, StringConstants, Logger.ServiceListener, View.OnClickListener {
    // ----------- UI/View Fields -----------
    public AlertDialog dialog;
    public LinearInView downloadGraph;
    public LinearOutView outView;
    public CircleProgressBar progressBar;
    public RotateLoading loadingView;
    public Button connectButton;
    public ImageView expandArrow;
    public Animation loadingAnimation;
    public ImageView logoImage;
    public CheckBox checkBox;
    public LinearLayout advancedLayout;
    public RecyclerView recyclerView;
    public LogAdapter adapter;
    public EditText inputField;
    public RelativeLayout contentLayout;
    public RadioGroup modeGroup;
    public BottomSheetBehavior logSheetBehavior;
    public BottomSheetBehavior bottomSheetBehavior;
    public ImageView flagImage;
    public TextView timeText;
    public TextView bytesInText;

    // Spinners
    public Spinner modeSpinner, protocolSpinner;

    public ProxyClient configStore;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable pendingRunnable;
    // ----------- Status/Flags -----------
    public boolean busy = false;
    public boolean connecting = false;
    public final Handler delayHandler = new Handler();
    public boolean checkingConfig = false;
    public static long bytesIn;
    public static long bytesOut;
    public static boolean connected;
    public int messageCharIndex = 0;

    public final void setToolbarBackground(int resId) {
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

        MenuPopup popup = new MenuPopup(this, view);

        popup.getMenu().add(1, 1, 1, StringDecoder.decode("",
                ""));

        popup.getMenu().add(2, 2, 2, StringDecoder.decode("",
                ""));

        popup.setOnMenuItemClickListener(this::onDrawerMenuItem);

        popup.show();
    }

    public final void scheduleAutoDisconnect() {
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
        if (logoImage.getRotation() == 0) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public final void updateConnectButton(boolean animate) {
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

    public final void onRetryClick(View v) {
        collapseArrow();

        closeDrawer2();
    }

    public final void showInfoDialog2(String message, String link) {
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
        runOnUiThread(() -> showInfoDialog(title, message));
    }

    public final void showOverflowMenu(View view){

        MenuPopup popup = new MenuPopup(this, view);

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

        if (!AppUtils.isNetworkAvailable(this)) return;

        String storedLatestVersion = getPref().getString(StringConstants.KEY_LATEST_VERSION, "");
        String storedMessage       = getPref().getString(StringConstants.KEY_MESSAGE, "");
        String storedPasswordEnc   = getPref().getString(StringConstants.KEY_PASSWORD, "");
        String deviceModel         = Build.MODEL;
        String deviceId            = getDeviceId();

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

        if (storedMessage.isEmpty() || storedPasswordEnc.isEmpty()) {
            return;
        }

        timeText.setVisibility(View.VISIBLE);

        String query =
                StringDecoder.decode("", "") + storedMessage +
                StringDecoder.decode("", "") + storedPasswordEnc +
                StringDecoder.decode("", "") + deviceId +
                StringDecoder.decode("", "") + deviceModel;

        configStore = new ProxyClient(
                storedLatestVersion,
                query,
                getConfig().getServerAddress(),
                connected,
                new ProxyClient.Listener() {

                    @Override
                    public void onMessage(String serverMessage) {
                        try {
                            scheduleStatusRefresh();
                        } finally {
                            getConfigStore(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onAction(String encryptedDate, String serverMessage) {
                        try {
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
                            throw new RuntimeException(e);
                        } finally {
                            getConfigStore(OpenVPNClient.this).stop();
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            getEditor()
                                    .putString(StringConstants.KEY_LAST_INFO, CipherUtils.decode(StringDecoder.decode("", "")))
                                    .apply();

                            getTimeText(OpenVPNClient.this).setText(CipherUtils.decode(StringDecoder.decode("", "")));
                            getTimeText(OpenVPNClient.this).setTextColor(Color.RED);
                            triggerStopDialog(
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
                            getEditor()
                                    .putString(StringConstants.KEY_LAST_INFO, CipherUtils.decode(StringDecoder.decode("", "")))
                                    .apply();

                            getTimeText(OpenVPNClient.this).setText(CipherUtils.decode(StringDecoder.decode("", "")));
                            getTimeText(OpenVPNClient.this).setTextColor(Color.RED);
                            triggerStopDialog(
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

        actionLayout.setOnClickListener(this::onNoticeAction);

        String source = StringDecoder.decode("",
                "");
        Handler handler = new Handler();
        // The message text is filled in from a background thread
        new Thread(() -> loadNoticeText(source, handler, messageTextView)).start();

        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialog_animation;
        dialog.show();
    }

    public final void closeDialog(View v) {
        dialog.dismiss();
    }

    public final void showStopDialog(String dialogTitle, String dialogMessage) {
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
}
