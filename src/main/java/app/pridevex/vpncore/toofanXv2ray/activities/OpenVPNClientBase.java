/*
 * Supplies what the app's screens inherit: two preference editors made on first use, server and
 * network lists parsed from JSON text in the app preferences, a binding to the session service and
 * intents to the OpenVPN engine. The lists flow from DataStore text through parseList into
 * serverArray and networkArray, which stay cached until reLoad_Configs or a load method replaces
 * them. selectedServer indexes the server list by a stored position, and loadV2rayConfig hands
 * that entry to VpnSettings. service is shared with the binding callbacks and is null unless the
 * session service is connected, so doBindService must come before any use of it.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.service.OpenVPNService;
import app.pridevex.vpncore.toofanXv2ray.service.PrideVexService;
import app.pridevex.vpncore.toofanXv2ray.utils.PrefUtil;

import unnamed.AppUtils2;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.TrafficMonitor;
import unnamed.VpnSettings;

/**
 * The base of the app's screens: settings, preference stores, resources and the log; for the main screen also the
 * server and network lists, the bound session service and the intents to the OpenVPN engine.
 */
public class OpenVPNClientBase extends BaseActivity implements PrideVexService.OpenVpnListener {
    /**
     * Each editor is made once and kept, so every change through getEditor or getDEditor goes
     * through one editor object per store.
     */
    public SharedPreferences.Editor editor;
    public SharedPreferences.Editor dEditor;
    public JSONArray serverArray;
    public JSONArray networkArray;
    public PrideVexService service;

    /**
     * Once connected, the session service reports to this screen through the OpenVpnListener
     * methods; service stays null until then and after a disconnect.
     */
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((PrideVexService.LocalBinder) binder).getService();
            service.setOpenVpnListener(OpenVPNClientBase.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** A JSON list kept in the app's preferences. */
    public class DataStore {
        public final String key;

        public DataStore(String key) {
            this.key = key;
        }

        public String getData() {
            // An absent key reads as "[]", so parseList yields an empty list rather than failing.
            return getPref().getString(key, "[]");
        }

        public void setData(String json) {
            saveData(key, json);
        }

        public void saveData(String name, String json) {
            getEditor().putString(key, json).apply();
        }
    }

    public interface AliasCallback {
        void onAlias(String alias);
    }

    public static String readConfig(Context context) throws IOException {
        // Copies the bundled asset into the app's files through AppUtils2 and reads the copy back
        // as text; an IOException from opening the file reaches the caller.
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

    public DataStore getServerData() {
        return new DataStore(StringConstants.KEY_CONFIG_LIST);
    }

    public DataStore getNetworkData() {
        return new DataStore(StringConstants.KEY_NETWORKS);
    }

    /**
     * Text that is not a JSON array gives an empty array, so callers never handle a JSONException.
     */
    public static JSONArray parseList(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void loadServerArrayDragaPosition() {
        // Replaces the cached array with a fresh parse of the stored text, so edits made through
        // DataStore show up only after this or reLoad_Configs.
        serverArray = parseList(getServerData().getData());
    }

    public void loadNetworkArrayDragaPosition() {
        networkArray = parseList(getNetworkData().getData());
    }

    public JSONArray serverArrayDragaPosition() {
        // The first call loads from preferences; later calls return the same array object until a
        // load method replaces it.
        if (serverArray == null) loadServerArrayDragaPosition();
        return serverArray;
    }

    public JSONArray networkArrayDragaPosition() {
        if (networkArray == null) loadNetworkArrayDragaPosition();
        return networkArray;
    }

    /** The entries that the user added or edited: they carry the marker that mergeServerLists looks for. */
    public static JSONArray userEntries(JSONArray list) {
        JSONArray entries = new JSONArray();
        // Keeps the stored order. optJSONObject gives null for an element that is not an object,
        // so such elements are skipped.
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && entry.has(StringDecoder.decode("", ""))) entries.put(entry);
        }
        return entries;
    }

    public JSONArray addOrEditedServers() {
        return userEntries(parseList(getServerData().getData()));
    }

    public JSONArray addOrEditedNetwork() {
        return userEntries(parseList(getNetworkData().getData()));
    }

    /** The index of the selected network in the network list, 0 when it is not there. */
    public int getNetworkPositionN() {
        String network = getConfig().getSelectedNetwork();
        JSONArray networks = networkArrayDragaPosition();
        // For a network list whose third entry's decoded field equals "wifi" in any case, a
        // selected "WiFi" gives 2. A null selection or no match gives 0, which is also the first
        // entry's index.
        for (int i = 0; network != null && i < networks.length(); i++) {
            if (network.equalsIgnoreCase(networks.optJSONObject(i).optString(StringDecoder.decode("", "")))) return i;
        }
        return 0;
    }

    /** Reloads both lists; false when no server can be selected. */
    public boolean reLoad_Configs() {
        loadServerArrayDragaPosition();
        loadNetworkArrayDragaPosition();
        // The check runs after both lists are reloaded, so it reflects the stored list and not a
        // stale cache.
        return selectedServer() != null;
    }

    public JSONObject selectedServer() {
        // The selected index is stored under valueConstant100 and defaults to 0. optJSONObject
        // returns null for an index outside the list, so index 5 with three servers counts as no
        // selection.
        return serverArrayDragaPosition().optJSONObject(getPref().getInt(StringConstants.valueConstant100, 0));
    }

    public void loadSavedConfig() {
        reLoad_Configs();
    }

    public void refreshViews() {
        reLoad_Configs();
    }

    /** Hands the selected server's entry to the core as its config; false when none is selected. */
    public boolean loadV2rayConfig() {
        JSONObject server = selectedServer();
        if (server == null) return false;
        // The whole entry is stored as its JSON text.
        getConfig().setJsonConfig(server.toString());
        return true;
    }

    public void loadV2RaySetups() {
        loadV2rayConfig();
    }

    public void reloadV2RAY() {
        loadV2rayConfig();
    }

    /** Drops the last session's core config and loads the selected server's. */
    public boolean removeServer() {
        // Clearing first means that when no server is selected, the config stays empty rather than
        // keeping the previous one.
        getConfig().setJsonConfig("");
        return loadV2rayConfig();
    }

    public void extractZipConfig() {
        AppUtils2.copyAssetToFiles(this);
    }

    public void init_default_preferences(PrefUtil prefUtil, SharedPreferences.Editor editor) {
        editor.putBoolean(StringConstants.KEY_SETUP_DONE, true).apply();
    }

    public TrafficMonitor.TrafficSnapshot getUpDateBytes() {
        return TrafficMonitor.getInstance().getStats();
    }

    public void clearAllTestDelay() {
        getUpDateBytes().reset();
    }

    public void doBindService() {
        // BIND_AUTO_CREATE creates the service if needed. service is set only later, in
        // onServiceConnected, so it is still null right after this call.
        bindService(new Intent(this, PrideVexService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void doUnbindService() {
        // Unbinding happens only while a connection is live; unbindService on a connection that is
        // not registered throws IllegalArgumentException.
        if (service != null) {
            unbindService(connection);
            service = null;
        }
    }

    /** The services report through Logger's listeners; there is no broadcast receiver to register. */
    public void v2rayRegisterUnregisterReceiver(boolean register) {
    }

    public String get_gui_version(String name) {
        try {
            // Appends the installed versionName, so "Client" becomes "Client 1.2". Any failure to
            // read the package info gives the name alone.
            return name + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return name;
        }
    }

    /** Called by the session service for the OpenVPN mode; the main screen goes on from here. */
    public void startOpenVPN() {
    }

    public OpenVPNService.ProfileList profile_list() {
        // OpenVPNService keeps its profiles and stats in static fields, so these getters return
        // shared objects and not copies made for this screen.
        return OpenVPNService.profiles;
    }

    public OpenVPNService.ConnectionStats get_connection_stats() {
        return OpenVPNService.stats;
    }

    /** The profiles carry no external key, so there is no alias to resolve. */
    public void resolveExternalPkiAlias(OpenVPNService.Profile profile, AliasCallback callback) {
        callback.onAlias(null);
    }

    public void submitConnectIntent(String profile, String server, String proto, String ipv6, String timeout,
                                    String username, String password, boolean cachePassword, String pkPassword,
                                    String response, String epkiAlias, String compression, String proxyName,
                                    String proxyUsername, String proxyPassword, boolean proxyAllowCreds,
                                    String guiVersion) {
        // Starts OpenVPNService with the connect action, carrying the profile, server, credentials
        // and GUI version as extras.
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_CONNECT)
                .putExtra(OpenVPNService.EXTRA_PROFILE, profile).putExtra(OpenVPNService.EXTRA_SERVER, server)
                .putExtra(OpenVPNService.EXTRA_USERNAME, username).putExtra(OpenVPNService.EXTRA_PASSWORD, password)
                .putExtra(OpenVPNService.EXTRA_GUI_VERSION, guiVersion));
    }

    public void submitDisconnectIntent() {
        // The stop goes through the session service's stop action.
        startService(new Intent(this, PrideVexService.class).setAction(PrideVexService.ACTION_STOP));
    }

    public void submitReloadProfileIntent(String content) {
        // The profile name comes from VpnSettings, so the reload targets the currently configured
        // profile, with the given content.
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_RELOAD)
                .putExtra(OpenVPNService.EXTRA_PROFILE, getConfig().getProfileName())
                .putExtra(OpenVPNService.EXTRA_CONTENT, content));
    }
}
