/*
 * Sets up the process at start: it stores this Application in a static field, starts MMKV and
 * gives AppUtils its context. Every static getter here goes through that field.
 */
package app.pridevex.vpncore.toofanXv2ray;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import unnamed.AppUtils;

/** The app: holds its two preference stores (the app's own and the default one) and its resources. */
public class PrideVexApplication extends Application {
    public static PrideVexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static getters read instance, so they work only after onCreate has run; called
        // earlier they throw a NullPointerException.
        instance = this;
        MMKV.initialize(this);
        new AppUtils(this); // messages need a context even when a tool screen opens before the main one
    }

    public static PrideVexApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getPrefs() {
        return instance.getSharedPreferences(instance.getPackageName() + "_app", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultPrefs() {
        return instance.getSharedPreferences(instance.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getResourceString(int id) {
        return instance.getString(id);
    }
}
