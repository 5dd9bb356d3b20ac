/*
 * Checks that the v2ray settings screen keeps its SharedPrefsSync view model registered as a
 * listener on the default preferences while it is alive, and drops it when destroyed. listens()
 * inspects the preferences object's private listener map by reflection. The test obtains the view
 * model through the same ViewModelProvider factory the screen uses, then drives the lifecycle to
 * destroy.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import unnamed.SharedPrefsSync;

/**
 * The v2ray settings screen keeps a SharedPrefsSync listening on the default preferences while it lives. Which keys
 * it copies into MMKV it tells by the hash codes of their hidden names, which no key ("" here) has under the tests,
 * so the test sees the listener that the screen registers and releases.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMirrorTest {
    /**
     * Reads the preferences implementation's private mListeners map by reflection;
     * getDeclaredField throws if that class declares no such field, which fails the test instead
     * of answering false.
     */
    private static boolean listens(Object listener) throws Exception {
        SharedPreferences prefs = PrideVexApplication.getDefaultPrefs();
        Field listeners = prefs.getClass().getDeclaredField("mListeners");
        listeners.setAccessible(true);
        return ((Map<?, ?>) listeners.get(prefs)).containsKey(listener);
    }

    @Test
    public void settingsScreenMirrorsPreferencesWhileItLives() throws Exception {
        ActivityController<v2raySettingsActivity> screen = Robolectric.buildActivity(v2raySettingsActivity.class).setup();
        SharedPrefsSync sync = new ViewModelProvider(screen.get(), ViewModelStoreFactory.INSTANCE.invoke())
                .get(SharedPrefsSync.class);
        // The identity check proves the provider handed back the very instance the screen holds,
        // so the listener looked up is the screen's own.
        assertTrue(sync == screen.get().settingsSync.getValue() && listens(sync));
        screen.pause().stop().destroy();
        // After pause, stop and destroy, the same instance must be gone from the map.
        assertFalse(listens(sync));
    }
}
