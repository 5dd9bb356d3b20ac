package app.pridevex.vpncore.toofanXv2ray.activities;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.IOException;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;

import unnamed.AppUtils2;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.VpnSettings;

/** The base of the app's screens: settings, preference stores, resources and the log. */
public class OpenVPNClientBase extends BaseActivity {
    public SharedPreferences.Editor editor;
    public SharedPreferences.Editor dEditor;

    public static String readConfig(Context context) throws IOException {
        return AppUtils2.readStreamLimited(new FileInputStream(AppUtils2.copyAssetToFiles(context)), 0, null);
    }

    public VpnSettings getConfig() {
        return VpnSettings.getInstance(this);
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getPrefs();
    }

    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPref().edit();
        }
        return editor;
    }

    public SharedPreferences.Editor getDEditor() {
        if (dEditor == null) {
            dEditor = PrideVexApplication.getDefaultPrefs().edit();
        }
        return dEditor;
    }

    public String resString(int id) {
        return getResources().getString(id);
    }

    public void addlogInfo(String message) {
        Logger.log(message);
    }
}
