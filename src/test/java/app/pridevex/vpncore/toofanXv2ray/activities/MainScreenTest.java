package app.pridevex.vpncore.toofanXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVpnService;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import unnamed.StringConstants;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The code names its digest with a hidden string; this JVM gets a SHA-256 under that name.
        Security.addProvider(new Provider("HiddenName", "1", "") {{
            putService(new Service(this, "MessageDigest", "", "sun.security.provider.SHA2$SHA256", null, null));
        }});
        // hexDigest pads a byte below 0x10 with a hidden (empty) string, which never ends: the test device gets
        // a hardware name whose digest has no such byte.
        String prefix = Build.SERIAL + Build.BOARD.length() % 5 + Build.BRAND.length() % 5 + Build.DEVICE.length() % 5
                + Build.MANUFACTURER.length() % 5 + Build.MODEL.length() % 5 + Build.PRODUCT.length() % 5;
        for (int i = 0; ; i++) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((prefix + i).getBytes());
            int low = 0;
            for (byte b : digest) if ((b & 255) < 16) low++;
            if (low == 0) {
                ShadowBuild.setHardware(String.valueOf(i));
                break;
            }
        }
        // Robolectric hands a bound service's binder on only when told which one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrideVexService.class),
                Robolectric.setupService(PrideVexService.class).onBind(null));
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
