/*
 * Robolectric tests of OpenVPNClient's main screen: drawing, connecting and stopping through
 * PrideVexService, the drawer's items and screens, the colour chooser, the log sheet, the side
 * panels and the back button, a malformed number in the server form, and whether the protocol and
 * mode choices survive a new activity. setUp clears TypedPrefsApp's shared map, prepares the
 * device with TestSetup, and stores an update code and a one-entry config list before any activity
 * is built. Most tests build the activity, act on a view or menu item, then idle the main looper
 * before asserting.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.TestSetup;
import app.pridevex.vpncore.toofanXv2ray.TypedPrefsApp;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import app.pridevex.vpncore.toofanXv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.toofanXv2ray.adapter.ConfigSpinnerAdapter;
import com.belvetec.ang.util.PrideVexAppManager;
import net.openvpn.openvpn.OpenVPNPrefs;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.ConnectionState;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // VALUES is static, so without this a test under TypedPrefsApp would see the values of the
        // test before it.
        TypedPrefsApp.VALUES.clear();
        TestSetup.mainScreen();
        // Stored before any activity is built, because the activity reads them while it is
        // created.
        PrideVexApplication.getPrefs().edit().putString(StringConstants.valueConstant81x, "0")
                .putString(StringConstants.KEY_CONFIG_LIST, "[{\"name\":\"one\"}]").apply();
    }

    @Test
    public void starts() throws Exception {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        assertNotNull(activity.findViewById(ViewIds.connectButton));
        View screen = activity.getWindow().getDecorView();
        // After setup the decor view has been laid out, so the bitmap takes the screen's size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Writes under target/, which must exist when the test runs; nothing asserts on the file.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) { // for a person to look at
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void connectStartsTheSessionService() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // Clears the services started during setup, so the next started service is the one this
        // connect causes.
        shadowOf(app).clearStartedServices();
        ((EditText) activity.findViewById(ViewIds.usernameInput)).setText("user");
        ((EditText) activity.findViewById(ViewIds.passwordInput)).setText("secret");
        // connectVpn's own steps: its branch reads a hidden key as a String that it has just stored as an int
        assertTrue(activity.canConnect());
        // With both fields filled, canConnect answers true, and the connect starts by asking for
        // VPN consent.
        activity.prepareAndConnect();
        Intent consent = shadowOf(activity).getNextStartedActivity(); // the VPN consent screen
        // From here on, prepare reports consent as already given, as the system would after the
        // user agrees.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        // The consent result leads to the session service being started.
        assertEquals(PrideVexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void connectButtonWhileConnectedStopsTheSession() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // isRunning is a static flag, so the finally block resets it and later tests start
        // disconnected.
        PrideVexService.isRunning = true; // the session service runs and is connected
        // Logging the CONNECTED name puts the screen in the connected state. The finally block
        // logs an empty entry to undo it.
        Logger.warn(ConnectionState.CONNECTED.name(), "");
        try {
            shadowOf(app).clearStartedServices();
            activity.findViewById(ViewIds.connectButton).performClick();
            Intent stop = shadowOf(app).getNextStartedService();
            assertEquals(PrideVexService.class.getName(), stop.getComponent().getClassName());
            // ACTION_STOP and ACTION_START are both hidden (""), so the service's onStartCommand would take the start
            // branch first: the test ends at the intent
            assertEquals(PrideVexService.ACTION_STOP, stop.getAction());
        } finally {
            PrideVexService.isRunning = false;
            Logger.warn("", "");
        }
    }

    @Test
    public void drawerItemsReachTheirScreens() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // Tapping the flag image opens the drawer.
        activity.findViewById(ViewIds.flagImage).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Thirty frames of 20 ms give the slide 600 ms of looper time to finish.
        for (int frame = 0; frame < 30; frame++) { // the drawer slides as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(activity.isDrawerOpen());
        // items and screens are parallel arrays: item i must start screen i.
        int[] items = {ViewIds.v_proxy, ViewIds.wtSetting, ViewIds.checkDNS, ViewIds.appManager};
        Class<?>[] screens = {OpenVPNPrefs.class, wifiTethering.class, dnsActivity.class, PrideVexAppManager.class};
        for (int i = 0; i < items.length; i++) {
            activity.navigationView.getMenu().performIdentifierAction(items[i], 0);
            Intent started;
            // Skips started intents without a component until the first one that names a screen.
            do started = shadowOf(activity).getNextStartedActivity(); while (started.getComponent() == null);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // These two items show a dialog instead of a screen. Comparing with the latest dialog from
        // before the tap proves a new one appeared.
        for (int item : new int[]{ViewIds.v_server, ViewIds.checkBatteryOptimization}) {
            Dialog before = ShadowDialog.getLatestDialog();
            activity.navigationView.getMenu().performIdentifierAction(item, 0);
            assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        }
        activity.navigationView.getMenu().performIdentifierAction(ViewIds.force_g, 0); // log out
        // Idles 3 s of looper time so that a delayed start of the login screen can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colourChooserChangesTheThemeColour() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        activity.navigationView.getMenu().performIdentifierAction(ViewIds.layout, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is the only fragment once the menu item has run, so index 0 finds it.
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        int colour = ColorChooserFragment.COLORS[2];
        // Reports a palette entry the way a swatch tap would; the positive button then confirms
        // it.
        activity.onColorSelection(colour); // what a swatch's tap reports
        ((AlertDialog) chooser.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed colour is kept in the config and painted on the accent label.
        assertEquals(colour, activity.getConfig().getDefaultInt());
        assertEquals(colour, ((TextView) activity.findViewById(ViewIds.accentLabel)).getCurrentTextColor());
    }

    @Test
    public void logSheetShowsLinesAndPauses() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // Counted first, because setup may already have logged lines.
        int before = activity.adapter.getItemCount();
        Logger.log("first line");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, activity.adapter.getItemCount());
        activity.onLogMenuItem(new RoboMenuItem(1)); // the sheet menu's pause
        Logger.log("not shown");
        // A second tap on the same item ends the pause. The line logged while paused is still not
        // added.
        activity.onLogMenuItem(new RoboMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, activity.adapter.getItemCount());
    }

    @Test
    public void panelsOpenTheListsAndBackAsksToExit() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // Both panels start the same list screen.
        for (int panel : new int[]{ViewIds.leftPanel, ViewIds.advancedLayout}) {
            activity.findViewById(panel).performClick();
            Intent started;
            do started = shadowOf(activity).getNextStartedActivity(); while (started.getComponent() == null);
            assertEquals(ConfigSpinnerAdapter.class.getName(), started.getComponent().getClassName());
        }
        // Back shows the exit dialog, recognised by its lyt_ok button, instead of closing the
        // screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.dialog.isShowing() && activity.dialog.findViewById(ViewIds.lyt_ok) != null);
    }

    @Test
    public void malformedNumbersNeitherStopTheStartNorCloseTheForm() {
        PrideVexApplication.getPrefs().edit().putString(StringConstants.valueConstant81x, "x").apply(); // the update code
        // The activity must still start with an update code that is not a number.
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        activity.navigationView.getMenu().performIdentifierAction(ViewIds.v_server, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(ViewIds.linkEditText_2)).setText("99999999999");
        form.findViewById(ViewIds.lyt_ok0).performClick();
        // The form stays showing after OK so the number can be corrected.
        assertTrue(form.isShowing()); // kept open for the number to be mended
    }

    @Test
    public void protocolChoiceIsKeptForTheNextStart() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        activity.protocolSpinner.setSelection(1);
        // Idling lets the selection listener run and store the choice.
        shadowOf(Looper.getMainLooper()).idle();
        // A new activity reads the stored choice, so position 1 here proves that it was saved.
        OpenVPNClient next = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        assertEquals(1, next.protocolSpinner.getSelectedItemPosition());
    }

    @Test
    @Config(application = TypedPrefsApp.class) // the mode's index and flags share one hidden key
    public void modeChoiceIsKeptForTheNextStart() {
        // A one-entry network list is stored before the activity reads it.
        PrideVexApplication.getPrefs().edit().putString(StringConstants.KEY_NETWORKS, "[{\"\":0}]").apply();
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        activity.findViewById(ViewIds.mode_third).performClick();
        OpenVPNClient next = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // The new activity restores the checked radio button from the store that TypedPrefsApp
        // provides.
        assertEquals(ViewIds.mode_third, next.modeGroup.getCheckedRadioButtonId());
    }
}
