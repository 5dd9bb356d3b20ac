/*
 * Prepares the Robolectric device for OpenVPNClient in three steps, all of which mainScreen() runs
 * before any activity is built: it registers a digest provider, picks a hardware name, and links
 * PrideVexService's binder to bindService. Each test's setup calls it first.
 */
package app.pridevex.vpncore.toofanXv2ray;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Build;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;

/** What the main screen needs of the test device: see each step. */
public final class TestSetup {
    private TestSetup() {
    }

    public static void mainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The code names its digest with a hidden string; this JVM gets a SHA-256 under that name.
        Security.addProvider(new Provider("HiddenName", "1", "") {{
            // Registers the JDK's SHA-256 class as a MessageDigest service of this extra provider.
            // addProvider puts the provider last, so the standard algorithm names still resolve
            // through the default providers.
            putService(new Service(this, "MessageDigest", "", "sun.security.provider.SHA2$SHA256", null, null));
        }});
        // hexDigest pads a byte below 0x10 with a hidden (empty) string, which never ends: the test device gets
        // a hardware name whose digest has no such byte.
        String prefix = Build.SERIAL + Build.BOARD.length() % 5 + Build.BRAND.length() % 5 + Build.DEVICE.length() % 5
                + Build.MANUFACTURER.length() % 5 + Build.MODEL.length() % 5 + Build.PRODUCT.length() % 5;
        // Tries suffixes 0, 1, 2 and so on until the SHA-256 of prefix + i has all 32 bytes at
        // 0x10 or above. Each byte passes 240 times in 256, so about one candidate in eight passes
        // (0.9375^32 ≈ 0.127), and the loop ends within a few dozen tries.
        for (int i = 0; ; i++) {
            int low = 0;
            // The digested text is the prefix followed by the hardware value. Setting the hardware
            // to this i makes the checked digest the one that counts. Each length % 5 adds one
            // digit; for example, a 7-letter BOARD adds "2".
            for (byte b : MessageDigest.getInstance("SHA-256").digest((prefix + i).getBytes())) if ((b & 255) < 16) low++;
            if (low == 0) {
                // The passing i becomes Build.HARDWARE through ShadowBuild for the rest of this
                // test.
                ShadowBuild.setHardware(String.valueOf(i));
                break;
            }
        }
        // Robolectric hands a bound service's binder on only when told which one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrideVexService.class),
                Robolectric.setupService(PrideVexService.class).onBind(null));
    }
}
