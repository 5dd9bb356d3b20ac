/*
 * Copies selected changes from the app's default SharedPreferences into an MMKV store opened in
 * multi-process mode. Nothing is copied until startListening registers this ViewModel as a change
 * listener. onCleared, which runs when the ViewModel is discarded, unregisters it. The MMKV store
 * is opened lazily the first time a change needs it. Each changed key is matched against a fixed
 * set of names and copied with the type and default value of its group, and keys outside the set
 * are ignored.
 */
package unnamed;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;

import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SharedPrefsSync extends AndroidViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Built through MmkvLoader only on the first getValue, so a ViewModel that never sees a
     * matching key never opens the store.
     */
    public final Lazy mmkvLazy = LazyKt.lazy(MmkvLoader.instance);


    public SharedPrefsSync(@NotNull Application application) {
        super(application);
        // A null application throws NullPointerException carrying a decoded parameter name.
        Intrinsics.checkNotNullParameter(application, StringDecoder.decode("", ""));
    }

    @Override
    public void onCleared() {
        // Undoes startListening. Without it, the default preferences would keep calling this
        // ViewModel after it is cleared.
        PrideVexApplication.getDefaultPrefs().unregisterOnSharedPreferenceChangeListener(this);
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        super.onCleared();
    }

    public final MMKV getMmkv() {
        return (MMKV) this.mmkvLazy.getValue();
    }

    /**
     * Until this is called, onSharedPreferenceChanged never runs and nothing reaches MMKV.
     */
    public final void startListening() {
        PrideVexApplication.getDefaultPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Intrinsics.checkNotNullParameter(sharedPreferences, StringDecoder.decode("", ""));
        StringDecoder.decode("", "");
        // A null key has no name to copy and is skipped.
        if (key != null) {
            storeString: {
                // The hashCode switch picks a candidate name, and the equals check in each case
                // rejects a different key that only shares the hash. A case ends in one of three
                // ways: break storeString leaves the labelled block and copies a string, a plain
                // break leaves only the switch and copies a boolean defaulting to false, and the
                // other cases copy their own value and return.
                switch (key.hashCode()) {
                    case -1910065640:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case -1909446324:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case -1718014385:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case -1717226734: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        MMKV mmkv = this.getMmkv();
                        if (mmkv != null) {
                            // These keys are copied as booleans that default to true when absent.
                            mmkv.encode(key, sharedPreferences.getBoolean(key, true));
                        }
                        return;
                    }
                    case -1299698113:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case -802623608:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        // Copied as a string whose default for a missing key is a decoded string,
                        // not the empty string.
                        this.getMmkv().encode(key, sharedPreferences.getString(key, StringDecoder.decode("", "")));
                        return;
                    case -783427457:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case -740927166:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case -725812793:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case -691948295:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case -534189624:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        this.getMmkv().encode(key, sharedPreferences.getString(key, StringDecoder.decode("", "")));
                        return;
                    case -473904161:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case -255866035:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 361622204:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case 535711524:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case 694952602:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 774988273:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 884186182:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case 1060325085:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1105294893:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1162431150: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        MMKV mmkv = this.getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, true));
                        }
                        return;
                    }
                    case 1202848693: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        MMKV mmkv = this.getMmkv();
                        if (mmkv != null) {
                            // Copied as a string set, and an absent key is stored as an empty set.
                            mmkv.encode(key, sharedPreferences.getStringSet(key, SetsKt.emptySet()));
                        }
                        return;
                    }
                    case 1214153284:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case 1254054971:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1307046162:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1341101704:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1757397293:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    case 1791749558:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        // Copied directly as a boolean defaulting to false, the same value the
                        // plain-break group stores.
                        this.getMmkv().encode(key, sharedPreferences.getBoolean(key, false));
                        return;
                    case 1974004137:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        // Copied directly as a string defaulting to empty, the same value the
                        // storeString group stores.
                        this.getMmkv().encode(key, sharedPreferences.getString(key, ""));
                        return;
                    case 2133055988:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break storeString;
                    default:
                        // A key outside the set returns without touching MMKV.
                        return;
                }
                // Keys copied as booleans that default to false
                MMKV mmkv = this.getMmkv();
                if (mmkv != null) {
                    mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                }
                return;
            }
            // Keys copied as strings that default to an empty string
            MMKV mmkv = this.getMmkv();
            // Reached only through break storeString, which skips the boolean copy above.
            if (mmkv != null) {
                mmkv.encode(key, sharedPreferences.getString(key, ""));
            }
        }
    }

}
