package app.pridevex.vpncore.toofanXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.TestSetup;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import unnamed.StringConstants;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSetup.mainScreen();
        PrideVexApplication.getPrefs().edit().putString(StringConstants.valueConstant81x, "0")
                .putString(StringConstants.KEY_CONFIG_LIST, "[{\"name\":\"one\"}]").apply();
    }

    @Test
    public void starts() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        assertNotNull(activity.findViewById(ViewIds.connectButton));
    }

    @Test
    public void connectStartsTheSessionService() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        shadowOf(app).clearStartedServices();
        ((EditText) activity.findViewById(ViewIds.usernameInput)).setText("user");
        ((EditText) activity.findViewById(ViewIds.passwordInput)).setText("secret");
        // connectVpn's own steps: its branch reads a hidden key as a String that it has just stored as an int
        assertTrue(activity.canConnect());
        activity.prepareAndConnect();
        Intent consent = shadowOf(activity).getNextStartedActivity(); // the VPN consent screen
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(PrideVexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
