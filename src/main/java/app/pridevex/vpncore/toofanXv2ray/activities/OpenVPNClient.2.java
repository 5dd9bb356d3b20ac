package app.pridevex.vpncore.toofanXv2ray.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.toofanXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.toofanXv2ray.view.LinearInView;
import app.pridevex.vpncore.toofanXv2ray.view.LinearOutView;
import app.pridevex.vpncore.toofanXv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.AppUtils;
import unnamed.ChannelFactory;
import unnamed.ConnectionState;
import unnamed.DeviceInfo;
import unnamed.DrawableIds;
import unnamed.LogAdapter;
import unnamed.NotificationSupport;
import unnamed.ResourceIds;
import unnamed.SpinnerAdapter;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ThemeHelper;
import unnamed.ViewIds;
import unnamed.VpnEvents;
import unnamed.VpnSettings;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
    implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback,
        VpnEvents.ConnectionListener,
        StringConstants,
        VpnEvents.ServiceListener,
        View.OnClickListener {
  public LinearLayout leftPanel;
  public TextView serverText, statusText, bytesInText, bytesOutText, detailText, speedOutText;
  public TextView titleText;
  public Button connectButton;
  public AlertDialog dialog;

  public DrawerLayout drawerLayout;
  public NavigationView navigationView;

  public TextView connectionStatusText,
      descriptionText,
      lastUpdateText,
      timeText,
      connectionInfoText,
      latencyText;

  public RelativeLayout contentLayout;

  public CheckBox checkBox;
  public BottomSheetBehavior logSheetBehavior;
  public BottomSheetBehavior bottomSheetBehavior;

  public EditText inputField, inputField2;
  public ImageView expandArrow;
  public ImageView logoImage, flagImage, arrowIcon;

  public Spinner protocolSpinner, modeSpinner;
  public Switch toggleSwitch;
  public LogAdapter adapter;
  public RecyclerView recyclerView;
  public LinearLayout advancedLayout;
  public RadioGroup modeGroup;
  public Runnable pendingTask;

  public boolean busy = false;

  public final Handler delayHandler = new Handler();

  public int counter = 0;

  public static boolean connected;
  public static long bytesIn, bytesOut;
  public CircleProgressBar progressBar;
  public RotateLoading loadingView;

  public int connectionState;
  public LinearOutView outView;
  public LinearInView downloadGraph;

  // Maps the numeric status held in the object to a label.
  public final String parseStatus(JSONObject status) throws JSONException {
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
    connected = state.equals(ConnectionState.CONNECTED);
    statusText.setText(status);

    if (state.equals(ConnectionState.CONNECTED)) {
      statusText.setText(status.toUpperCase());
      statusText.setTextColor(ThemeHelper.getColor(this, ResourceIds.connectedColor));
      progressBar.setColor(ThemeHelper.getColor(this, ResourceIds.connectedColor));
      loadingView.setColor(ThemeHelper.getColor(this, ResourceIds.connectedColor));

    } else if (state.equals(ConnectionState.DISCONNECTED)) {
      statusText.setTextColor(ThemeHelper.getColor(this, ResourceIds.disconnectedColor));
      loadingView.setColor(ThemeHelper.getColor(this, ResourceIds.disconnectedColor));
      progressBar.setColor(connectionState);
      resetUi(true);

    } else if (state.equals(ConnectionState.CONNECTING)) {
      progressBar.setColor(ThemeHelper.getColor(this, ResourceIds.connectingColor));
      loadingView.setColor(ThemeHelper.getColor(this, ResourceIds.connectingColor));
      statusText.setTextColor(ThemeHelper.getColor(this, ResourceIds.connectingColor));

    } else if (state.equals(ConnectionState.WAITING)) {
      statusText.setTextColor(ThemeHelper.getColor(this, ResourceIds.waitingColor));
      progressBar.setColor(ThemeHelper.getColor(this, ResourceIds.waitingColor));
      loadingView.setColor(ThemeHelper.getColor(this, ResourceIds.waitingColor));
    }

    updateControls();

    if (connected) {
      // Only on the first connected state since the flag was last reset.
      if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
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
      AppUtils.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
      resetUi(true);
    }
  }

  public final void collapseArrow() {
    if (expandArrow != null) expandArrow.clearAnimation();
    logSheetBehavior.S(5);
  }

  // Applies the current palette to the whole screen so colors stay consistent with the selected
  // theme and the current connection state.
  public final void applyTheme(int color) {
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
            getConfig().isDarkTheme() ? DrawableIds.cardDark : DrawableIds.cardLight);
    findViewById(ViewIds.modeCard)
        .setBackgroundResource(
            getConfig().isDarkTheme() ? DrawableIds.cardDark : DrawableIds.cardLight);
    findViewById(ViewIds.optionButton)
        .setBackgroundResource(
            getConfig().isDarkTheme() ? DrawableIds.buttonDark : DrawableIds.buttonLight);
    findViewById(ViewIds.extraButton)
        .setBackgroundResource(
            getConfig().isDarkTheme() ? DrawableIds.buttonDark : DrawableIds.buttonLight);
    findViewById(ViewIds.sheetHeader)
        .setBackgroundColor(
            ThemeHelper.getColor(
                this,
                getConfig().isDarkTheme()
                    ? ResourceIds.sheetDark
                    : ResourceIds.sheetLight));
    findViewById(ViewIds.sheetHandle)
        .setBackgroundTintList(
            ColorStateList.valueOf(
                ThemeHelper.getColor(
                    this,
                    getConfig().isDarkTheme()
                        ? ResourceIds.handleDark
                        : ResourceIds.handleLight)));
    findViewById(ViewIds.connectButtonBackground)
        .setBackgroundTintList(
            ColorStateList.valueOf(
                connected ? ThemeHelper.getColor(this, ResourceIds.connectedColor) : color));
    progressBar.setColor(connected ? ThemeHelper.getColor(this, ResourceIds.connectedColor) : color);
    loadingView.setColor(connected ? ThemeHelper.getColor(this, ResourceIds.connectedColor) : color);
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
        getConfig().isDarkTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
    recyclerView.setBackgroundColor(getConfig().getSurfaceColor());
    findViewById(ViewIds.logPanel).setBackgroundColor(getConfig().getLogBackgroundColor());
    expandArrow.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);

    try {
      navigationView
          .c(0)
          .findViewById(ViewIds.headerBackground)
          .setBackgroundColor(color);
      navigationView.setItemTextColor(
          ColorStateList.valueOf(getConfig().getTextColor()));
      navigationView.setItemIconTintList(ColorStateList.valueOf(color));
      navigationView.setBackgroundResource(
          getConfig().isDarkTheme() ? DrawableIds.drawerDark : DrawableIds.drawerLight);
    } catch (Exception e) {
    }
  }

  public final void resetConfig() {
    try {
      getConfig().setDeviceInfo(DeviceInfo.get());
    } catch (Exception e) {
    }
  }

  public final void bindViews() {
    flagImage = findViewById(ViewIds.flagImage);
    setupDrawer();

    connectionInfoText = findViewById(ViewIds.connectionInfoText);
    connectionStatusText = findViewById(ViewIds.connectionStatusText);
    leftPanel = findViewById(ViewIds.leftPanel);
    advancedLayout = (LinearLayout) findViewById(ViewIds.advancedLayout);
    loadingView = findViewById(ViewIds.loadingView);
    connectButton = findViewById(ViewIds.connectButton);
    progressBar = (CircleProgressBar) findViewById(ViewIds.progressBar);
    serverText = findViewById(ViewIds.serverText);
    bytesInText = findViewById(ViewIds.bytesInText);
    bytesOutText = findViewById(ViewIds.bytesOutText);
    statusText = findViewById(ViewIds.statusText);
    detailText = findViewById(ViewIds.detailText);

    dialog = new AlertDialog.Builder(this).a();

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
    inputField.setFocusable(false);
    inputField.setClickable(false);
    inputField2.setFocusable(false);
    inputField2.setClickable(false);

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
    adapter = new LogAdapter(layoutManager, this);

    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);

    View bottomSheet = findViewById(ViewIds.bottomSheet);
    View logSheet = findViewById(ViewIds.logSheet);
    expandArrow = (ImageView) findViewById(ViewIds.expandArrow);
    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
    logSheetBehavior = BottomSheetBehavior.from(logSheet);
    logSheetBehavior.S(5);
    logoImage = (ImageView) findViewById(ViewIds.logoImage);

    arrowIcon = findViewById(ViewIds.arrowIcon);
    arrowIcon.setOnClickListener(v -> showPopupMenu(v));

    findViewById(ViewIds.sheetHeader).setOnClickListener(v -> toggleSheet(v));

    protocolSpinner = findViewById(ViewIds.protocolSpinner);
    modeSpinner = findViewById(ViewIds.modeSpinner);
    protocolSpinner.setAdapter(new SpinnerAdapter(this, textListSecond));
    modeSpinner.setAdapter(new SpinnerAdapter(this, textListThird));
    protocolSpinner.setSelection(getPref().getInt(valueConstant05, 0));
    modeSpinner.setSelection(getPref().getInt(valueConstant06, 0));

    protocolSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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

    bottomSheetBehavior.N(
        new BottomSheetBehavior.BottomSheetCallback() {
          @Override
          public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
              OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200).rotation(0F);
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
              OpenVPNClient.getMenuIcon(OpenVPNClient.this)
                  .animate()
                  .setDuration(200)
                  .rotation(180F);
              OpenVPNClient.getStatusStore(OpenVPNClient.this).scrollToBottom();
            }
          }

          @Override
          public void onSlide(View bottomSheet, float slideOffset) {}
        });
    flagImage.setOnClickListener(v -> onRetryClick(v));
    findViewById(ViewIds.overflowButton).setOnClickListener(v -> showOverflowMenu(v));
  }

  public final void showNotification(int icon, String title, String text, int id) {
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
    builder.setContentIntent(VpnSettings.getPendingIntent(this));
    NotificationManager manager =
        (NotificationManager) getSystemService(StringDecoder.decode("", ""));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelName = getString(StringIds.channelName);
      String channelId = StringDecoder.decode("", "");
      NotificationSupport.prepare();
      NotificationChannel channel =
          ChannelFactory.create(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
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

    if (manager != null) manager.notify(id, builder.build());
  }

  public final void setupDrawer() {
    navigationView = (NavigationView) findViewById(ViewIds.navigationView);
    drawerLayout = (DrawerLayout) findViewById(ViewIds.drawerLayout);
    contentLayout = (RelativeLayout) findViewById(ViewIds.contentLayout);
    View headerView = navigationView.c(0);
    TextView version =
        headerView.findViewById(ViewIds.headerVersion);
    TextView versionCode =
        headerView.findViewById(ViewIds.headerVersionCode);
    TextView versionName =
        headerView.findViewById(ViewIds.headerVersionName);
    version.setTextColor(getConfig().isDarkTheme() ? Color.WHITE : Color.BLACK);
    versionCode.setTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
    version.setText(getResources().getString(StringIds.headerTitle));
    versionCode.setText(getResources().getString(StringIds.headerSubtitle));
    MenuItem item = navigationView.getMenu().findItem(ViewIds.checkItem);
    checkBox = (CheckBox) item.setActionView(new CheckBox(this)).getActionView();
    checkBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
    checkBox.setOnCheckedChangeListener(
        (buttonView, isChecked) -> onCheckChanged(buttonView, isChecked));
    drawerLayout.a(
        new DrawerLayout.SimpleDrawerListener() {
          @Override
          public void b(View drawerView) {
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

          @Override
          public void onDrawerSlide(View drawerView, float slideOffset) {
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
          public void d(View drawerView) {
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
    navigationView.setNavigationItemSelectedListener(this);
  }

}
