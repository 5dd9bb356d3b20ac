package app.pridevex.vpncore.toofanXv2ray.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import unnamed.StringConstants;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void starts() {
        // offline: the account check needs the device hash, whose digest name is hidden
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        // Robolectric hands a bound service's binder on only when told which one
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PrideVexService.class),
                Robolectric.setupService(PrideVexService.class).onBind(null));
        PrideVexApplication.getPrefs().edit().putString(StringConstants.valueConstant81x, "0").apply();
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        assertNotNull(activity.findViewById(unnamed.ViewIds.connectButton));
    }
}
