/*
 * Adds only the settings mirroring on top of the advanced settings screen; all the settings UI is
 * inherited.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;
import kotlin.jvm.JvmClassMappingKt;
import unnamed.SharedPrefsSync;

/**
 * The settings of the v2ray tunnel mode: the advanced settings screen. Its view model SharedPrefsSync (made
 * through the ViewModelStoreFactory's factory, in this activity's store) mirrors the setting changes into the
 * MMKV store that the v2ray side reads, while the screen lives.
 */
public class v2raySettingsActivity extends advanceSettings {
    /**
     * ViewModelLazy creates the view model on the first getValue, which happens in onCreate, not
     * when the activity object is built.
     */
    public final Lazy<SharedPrefsSync> settingsSync = new ViewModelLazy<>(
            JvmClassMappingKt.getKotlinClass(SharedPrefsSync.class), new ActivityViewModelStore(this),
            ViewModelStoreFactory.INSTANCE, new ActivityCreationExtras(null, this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the screen's own setup is done before mirroring begins.
        settingsSync.getValue().startListening();
    }
}
