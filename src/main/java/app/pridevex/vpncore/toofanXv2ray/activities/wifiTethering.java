/*
 * Lets the user share the app's proxy over a local network by starting ProxyService on a chosen
 * port and showing the device address and port. onCreate themes the toolbar, then bindViews
 * assigns every view field and sets the start and stop controls from the static
 * ProxyService.running flag, and only then does setClickListeners attach handlers to those fields.
 * startTethering checks the port text, checks the device's IPv4 address, tests that the port can
 * be bound, and then starts the service. The port text is kept in SharedPreferences, so the field
 * is refilled on later visits. stopTethering stops the service and unlocks the controls.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.toofanXv2ray.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.AnimationRes;
import unnamed.StringDecoder;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;

public class wifiTethering extends OpenVPNClientBase {
    public EditText portInput;
    public Button startButton,stopButton,refreshButton;
    public SharedPreferences prefs;
    public TextView statusText,addressText;
    public Button helpButton;

    public ImageView logoImage;
    /**
     * startTethering runs this task with execute(port).get(), so it waits for the bind test to
     * finish before deciding whether to start the service.
     */
    public static class PortCheckTask extends AsyncTask<Integer,Void,Boolean>{
        // Reports whether the given port can still be bound locally
        @Override
        public Boolean doInBackground(Integer... integers){
            try {
                // An exception, and so false, comes from a port held by another socket or a number
                // outside 0 to 65535; port 0 binds any free ephemeral port and gives true.
                ServerSocket serverSocket = new ServerSocket(integers[0]);
                serverSocket.close();
                return true;
            }catch (Exception e){
                return false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // This store holds the port text that bindViews reads back and that startTethering writes
        // after a successful start.
        prefs = getSharedPreferences(StringDecoder.decode("", ""),MODE_PRIVATE);
        setContentView(LayoutIds.activityWifiTethering);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(resString(StringIds.wifiTetheringTitle));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getDefaultInt());
        // The title, subtitle and back icon switch between black and white with night mode so they
        // contrast with the toolbar background colour.
        toolbar.setTitleTextColor(getConfig().isNightMode()?Color.BLACK:Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isNightMode()?Color.BLACK:Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isNightMode()?DrawableIds.backArrowBlack:DrawableIds.backArrowWhite);


        setSupportActionBar(toolbar);

        // Leaving through the toolbar arrow also stops the proxy service before the activity
        // finishes.
        toolbar.setNavigationOnClickListener(v -> {
           stopTethering();
           finish();
        });
        // The order matters: the click handlers are set on fields that bindViews assigns, so
        // swapping these calls would hit null views.
        bindViews();
        setClickListeners();
    }



    public final void setClickListeners(){
        logoImage.setOnClickListener(this::onLogoClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        helpButton.setOnClickListener(this::onHelpClick);
        startButton.setOnClickListener(this::onStartClick);
        stopButton.setOnClickListener(this::onStopClick);
    }

    public final void bindViews(){
        portInput = findViewById(ViewIds.portInput);
        startButton = findViewById(ViewIds.startButton);
        stopButton = findViewById(ViewIds.stopButton);
        logoImage = findViewById(ViewIds.logoImage);
        statusText = findViewById(ViewIds.statusText);
        addressText = findViewById(ViewIds.addressText);
        helpButton = findViewById(ViewIds.helpButton);
        refreshButton = findViewById(ViewIds.refreshButton);
        logoImage.setColorFilter(getConfig().isNightMode()?Color.WHITE:Color.BLACK, PorterDuff.Mode.SRC_IN);
        // The service outlives this screen, so the static flag decides the controls. While it
        // runs, the port field is locked so the port shown cannot be edited away from the active
        // one.
        if (ProxyService.running) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            portInput.setEnabled(false);
        }else{
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        // This shows the last port saved by a successful start, or the default value when none has
        // been saved yet.
        portInput.setText(
                prefs.getString(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")));

        findViewById(ViewIds.startButtonBackground).setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));
        findViewById(ViewIds.stopButtonBackground).setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));
        helpButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));
    }

    public final void onLogoClick(View v) {
        openTetherSettings();
    }

    public final void onRefreshClick(View v) {
        refreshScreen();
    }

    public final void onHelpClick(View v) {
        // The title and message are rendered from HTML and turned to plain strings here, and
        // showInfoDialog parses the message as HTML once more.
        showInfoDialog(String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))),
                String.valueOf(Html.fromHtml(StringDecoder.decode("", "")))
        );
    }

    public final void onStartClick(View v) {
        startTethering();
    }
    public final void onStopClick(View v) {
        stopTethering();
    }


    /**
     * Builds a one-button dialog with the secondary button hidden and cancelling turned off, so
     * only the OK button closes it.
     */
    private void showInfoDialog(String title, String message){
        View view = LayoutInflater.from(this).inflate(LayoutIds.dialogInfo,null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        RelativeLayout okButton = view.findViewById(ViewIds.dialogButton);
        TextView mTitle = view.findViewById(ViewIds.dialogTitle);
        TextView mMessage = view.findViewById(ViewIds.dialogMessage);
        TextView mOk = view.findViewById(ViewIds.dialogButtonText);
        mMessage.setTextColor(getConfig().getTextColor());
        view.findViewById(ViewIds.dialogTopBar).setBackgroundColor(getConfig().getDefaultInt());
        okButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultInt()));

        mTitle.setText(title);
        mOk.setText(StringDecoder.decode("", ""));
        view.findViewById(ViewIds.dialogSecondaryButton).setVisibility(View.GONE);
        okButton.setOnClickListener(v -> dialog.dismiss());
        // Raw newlines are collapsed by HTML rendering, so they are replaced before parsing to
        // keep the message's line breaks.
        mMessage.setText(Html.fromHtml(message.replace("\n",StringDecoder.decode("", ""))));

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        dialog.show();
    }


    private void startTethering(){
        String port = portInput.getText().toString();
        // The text must match the pattern before Integer.parseInt runs. If it does not, a status
        // message is shown, the address line is cleared, and nothing starts.
        if (!port.matches(StringDecoder.decode("", ""))){
            statusText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
        }

        int p = Integer.parseInt(port);

        // The first non-loopback IPv4 address must begin with the expected prefix. If it does not,
        // the user is sent to the tethering settings and the service is not started.
        if (!getLocalAddress(true).trim().startsWith(StringDecoder.decode("", ""))) {
            openTetherSettings();
            return;
        }

        try {
            // get() waits for the background bind test, so a busy port stops the start here.
            boolean isPortFree = new PortCheckTask().execute(p).get();
            if (!isPortFree){
                // The refresh button is hidden when the port is taken, and the status line reports
                // it.
                refreshButton.setVisibility(View.GONE);
                statusText.setText(StringDecoder.decode("", ""));
                addressText.setText("");
                return;
            }
        }catch (ExecutionException | InterruptedException e){
            e.printStackTrace();
            statusText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
        }

        Intent intent = new Intent(this,ProxyService.class);
        // The service receives the parsed int, while the stored copy is the raw field text.
        intent.putExtra(StringDecoder.decode("", ""),p);
        prefs.edit().putString(StringDecoder.decode("", ""),portInput.getText().toString()).apply();
        startService(intent);
        statusText.setText(StringDecoder.decode("", ""));
        // The address shown comes from the same IPv4 lookup that passed the prefix check, paired
        // with the parsed port.
        addressText.setText(String.format(StringDecoder.decode("", ""),getLocalAddress(true),p));
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        portInput.setEnabled(false);
    }

    /**
     * Whichever branch runs, the start button ends up visible and the final line leaves the port
     * field enabled.
     */
    private void stopTethering(){
        stopService(new Intent(this,ProxyService.class));
        statusText.setText(StringDecoder.decode("", ""));
        addressText.setText("");
        if (ProxyService.running) {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            portInput.setEnabled(false);
        }else{
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        portInput.setEnabled(true);
    }

    /**
     * An explicit component intent opens a settings screen by package and class name.
     * startActivity throws ActivityNotFoundException if the device has no such activity.
     */
    public final void openTetherSettings() {
        Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""),StringDecoder.decode("", ""));
        startActivity(intent);
    }
    /**
     * Walks every network interface and its addresses in enumeration order and returns the first
     * non-loopback address of the requested family, telling IPv4 apart by the lack of a colon. For
     * example, with useIPv4 false, fe80::1%wlan0 becomes FE80::1 once the zone and case are
     * handled.
     */
    public String getLocalAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String hostAddress = addr.getHostAddress();
                        boolean isIPv4 = hostAddress.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return hostAddress;
                        } else {
                            if (!isIPv4) {
                                int delim = hostAddress.indexOf('%'); // drop IPv6 zone suffix
                                return delim<0 ? hostAddress.toUpperCase() : hostAddress.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { } // lookup failures yield an empty address
        // This is reached when no address matches or the lookup throws, so callers get an empty
        // string rather than null.
        return "";
    }

    public void refreshScreen() {
        // recreate reruns onCreate, so bindViews reads the service flag and the saved port again.
        recreate();
    }

}
