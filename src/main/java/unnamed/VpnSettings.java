/*
 * Keeps the VPN client's settings in two SharedPreferences stores and turns stored raw text into
 * the values the connection and the screens use. A constructor call, normally through getInstance,
 * fills shared static fields with the context, both stores and their editors, and most instance
 * methods read and write through those statics. Setters write one key each and apply
 * asynchronously. Many getters pass stored text through AppUtils2 stages such as decrypt, decode,
 * normalize and sanitize. getValueForKey is the central lookup: it resolves host, port, payload
 * and credential keys, putting the host from getHostName into payload templates. Static helpers
 * build PendingIntents for the app's activity and format traffic sizes.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClient;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements StringConstants so the key constants are in scope, although the code here still
 * writes them with the StringConstants prefix.
 */
public class VpnSettings implements StringConstants {

    /**
     * Single shared object created lazily by getInstance; calling the constructor directly also
     * reassigns every static field below, which all existing callers then see.
     */
    public static VpnSettings instance;
    /**
     * Filled from the application's getPrefs, while appPrefs comes from getDefaultPrefs; each key
     * must be read from the same store its setter writes, e.g. KEY_SECRET lives in appPrefs and
     * KEY_SERVER_HOST in defaultPrefs.
     */
    public static SharedPreferences defaultPrefs;
    /**
     * Created once in the constructor and reused by every defaultPrefs setter; each setter calls
     * apply, which writes asynchronously and reports no failure.
     */
    public static SharedPreferences.Editor defaultEditor;
    public static SharedPreferences appPrefs;
    public static SharedPreferences.Editor appEditor;
    /**
     * Used for color and string resource lookups; getInstance overwrites it on every call, so
     * lookups use the context of the most recent caller.
     */
    public static Context context;
    /**
     * Last network description passed to logNetworkState; being static, it survives across
     * instances so an unchanged state is printed only once.
     */
    public static String lastNetworkState;
    /**
     * Activity targeted by createActivityPendingIntent; while it is null, getPendingIntent falls
     * back to createLaunchIntent.
     */
    public static Class<?> activityClass;
    /**
     * Fetched once per object in the constructor; logNetworkState asks it for the active network.
     */
    public final ConnectivityManager connectivityManager;

    /**
     * Both stores come from the application class, not from the given context, so the application
     * must be initialized before the first construction; the context is used for the system
     * service and kept for later resource lookups.
     */
    public VpnSettings(Context context) {
        VpnSettings.context = context;
        VpnSettings.defaultPrefs = PrideVexApplication.getPrefs();
        VpnSettings.appPrefs = PrideVexApplication.getDefaultPrefs();
        VpnSettings.defaultEditor = VpnSettings.defaultPrefs.edit();
        VpnSettings.appEditor = VpnSettings.appPrefs.edit();
        connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""));
    }

    /**
     * Registers the activity used when a notification or status tap opens the app; set it before
     * calling getPendingIntent to get the reflective path.
     */
    public static void setActivityClass(Class<?> activityClass) {
        VpnSettings.activityClass = activityClass;
    }

    /**
     * Fallback intent: the component class name is the package name plus a suffix from
     * StringDecoder, one string extra is attached, and REORDER_TO_FRONT brings an existing
     * activity instance forward instead of stacking a new one.
     */
    public static PendingIntent createLaunchIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                context.getPackageName() + StringDecoder.decode("", "")));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 without FLAG_UPDATE_CURRENT: if a matching PendingIntent already exists,
        // the system returns that one with its original extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return pendingIntent;
    }

    /**
     * First call constructs the object; later calls only replace the static context with the one
     * given, so that context stays referenced until the next call.
     */
    public static VpnSettings getInstance(Context context) {
        if (VpnSettings.instance == null) {
            VpnSettings.instance = new VpnSettings(context);
        }
        VpnSettings.context = context;
        return VpnSettings.instance;
    }

    // With si set, the value is converted to bits and scaled by 1000 instead of 1024.
    public static String formatBytes(long bytes, boolean si) {
        // The bit conversion happens before the unit check, so in si mode 100 bytes become 800 and
        // stay below 1000, while 125 bytes become 1000 and move up one prefix.
        if (si) {
            bytes *= 8L;
        }
        int unit = si ? 1000 : 1024;
        // Values below one unit get a plain suffix from StringDecoder with no decimals; zero and
        // negative input also end here, so Math.log is never applied to them.
        if (bytes < unit) {
            return bytes + (si
                    ? StringDecoder.decode("", "")
                    : StringDecoder.decode("", ""));
        }
        double value = bytes;
        // exp counts whole powers of the unit: for 1536 bytes without si, ln 1536 / ln 1024 is
        // about 1.06, so exp is 1 and the printed value is 1536 / 1024 = 1.5.
        int exp = (int) (Math.log(value) / Math.log(unit));
        // The prefix letter is taken at position exp - 1 of a string from StringDecoder, so exp 1
        // picks its first character; exp is at least 1 here because the value is at least one
        // unit.
        String pre = (si
                ? StringDecoder.decode("", "")
                : StringDecoder.decode("", "")).charAt(exp - 1) + "";
        // Each branch formats value / unit^exp with the default locale and the prefix using its
        // own pattern; in si mode 1500 bytes become 12000 bits, exp 1, and 12.0 is formatted.
        if (si) {
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                    value / Math.pow(unit, exp), pre);
        }
        return String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                value / Math.pow(unit, exp), pre);
    }

    /**
     * Prefers the PendingIntent for the registered activity class and uses the package-based
     * launch intent only when that method returns null.
     */
    public static PendingIntent getPendingIntent(Context context) {
        PendingIntent pi = createActivityPendingIntent(context);
        if (pi != null) return pi;
        return createLaunchIntent(context);
    }

    /**
     * Returns null when no activity class is registered or when building the intent throws; the
     * caught error is logged with the context's class name and the exception message.
     */
    public static PendingIntent createActivityPendingIntent(Context context) {
        try {
            if (activityClass != null) {
                Intent intent = new Intent(context, activityClass);
                try {
                    // Reads two public static fields of the activity class by reflection: the
                    // first gives the extra's key, the second, parsed as an int, its value. Any
                    // failure here, such as a missing field, null or non-numeric text, only drops
                    // the extra; the intent is still built.
                    Object actionMainObj = activityClass.getField(StringDecoder.decode("", "")).get(null);
                    Objects.requireNonNull(actionMainObj);
                    String actionMain = actionMainObj.toString();
                    Object startupObj = activityClass.getField(StringDecoder.decode("", "")).get(null);
                    Objects.requireNonNull(startupObj);
                    intent.putExtra(actionMain, Integer.valueOf(Integer.parseInt(startupObj.toString())));
                } catch (Exception ignored) {
                }
                // SINGLE_TOP reuses the activity when it is already on top, and NEW_TASK lets the
                // intent start from a non-activity context such as a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                // request code 0 for this activity, so the extra set above is the one delivered.
                return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } catch (Exception e) {
            Logger.error(context.getClass().getCanonicalName() + StringDecoder.decode("", "") + e.getMessage());
        }
        return null;
    }

    /**
     * Empty default when unset; a read failure, such as the key holding a non-string value, is
     * rethrown unchecked.
     */
    public String getStoredValue() {
        try {
            return appPrefs.getString(StringConstants.KEY_STORED_TOKEN, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Compares two version strings part by part; true when the first one is higher.
    public boolean isNewerVersion(String version, String other) {
        // Both strings are split with the same StringDecoder separator; every part the comparison
        // reaches must be a decimal integer or Integer.valueOf throws NumberFormatException.
        String[] parts = version.split(StringDecoder.decode("", ""));
        String[] otherParts = other.split(StringDecoder.decode("", ""));
        int i;
        // Skips leading parts that are equal as text, leaving i at the first difference or at the
        // end of the shorter array.
        for (i = 0; i < parts.length && i < otherParts.length && parts[i].equals(otherParts[i]); i++) {
        }
        // The first differing part decides numerically: parts 1, 2, 10 against 1, 2, 9 stop at
        // index 2 and 10 > 9 gives true. Parts that differ only as text, such as 01 and 1, compare
        // equal and give false.
        if (i < parts.length && i < otherParts.length) {
            return Integer.signum(Integer.valueOf(parts[i]).compareTo(Integer.valueOf(otherParts[i]))) > 0;
        }
        // With no differing part the longer list wins, so 1, 2, 0 beats 1, 2, and identical lists
        // give false.
        return Integer.signum(parts.length - otherParts.length) > 0;
    }

    /**
     * Defaults to false when the key was never written.
     */
    public boolean isAutoStartEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_AUTO_START, false);
    }

    /**
     * getSummaryText reads this key back and appends server details unless the text contains its
     * marker.
     */
    public void setSummary(String value) {
        defaultEditor.putString(StringConstants.KEY_SUMMARY, value).apply();
    }

    /**
     * Returns a fixed StringDecoder pair when the bracketed Arrays.toString form is at most 9
     * characters: one part of up to 7 characters, or two parts totalling up to 5, as "[ab, cde]"
     * is exactly 9. Otherwise the first two parts are returned, so a longer stored value must
     * split into at least two parts.
     */
    public String[] getServerParts() {
        String[] raw = appPrefs.getString(StringConstants.KEY_SERVER_PARTS, StringDecoder.decode("", ""))
                .split(StringDecoder.decode("", ""));
        if (Arrays.toString(raw).length() <= 9) {
            return new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        } else {
            return new String[]{raw[0], raw[1]};
        }
    }

    /**
     * Replaces the whole set in appPrefs; getSavedSet returns a new empty HashSet when nothing was
     * saved.
     */
    public void setSavedSet(Set<String> set) {
        appEditor.putStringSet(StringConstants.KEY_SAVED_SET, set).apply();
    }

    /**
     * Chooses the night or day accent resource from the stored night-mode flag and resolves it
     * against the current static context.
     */
    public int getAccentColor() {
        if (isNightMode()) {
            return ContextCompat.getColor(context, ResourceIds.accentNight);
        } else {
            return ContextCompat.getColor(context, ResourceIds.accentDay);
        }
    }

    /**
     * Defaults to true when the key was never written.
     */
    public boolean isAutoConnectEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_AUTO_CONNECT, true);
    }

    /**
     * Stored unchanged; getValueForKey(KEY_PAYLOAD) later normalizes it and replaces its
     * placeholders with a host.
     */
    public void setPayload(String value) {
        defaultEditor.putString(StringConstants.KEY_PAYLOAD, value).apply();
    }

    /**
     * Falls back to a StringDecoder value when nothing is stored.
     */
    public String getSelectedItem() {
        return appPrefs.getString(StringConstants.KEY_SELECTED_ITEM, StringDecoder.decode("", ""));
    }

    public void setLastProfile(String value) {
        appEditor.putString(StringConstants.KEY_LAST_PROFILE, value).apply();
    }

    /**
     * Defaults to true when unset.
     */
    public boolean isNotificationEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_NOTIFICATIONS, true);
    }

    public String getSelectedServer() {
        return appPrefs.getString(StringConstants.KEY_SELECTED_SERVER, StringDecoder.decode("", ""));
    }

    /**
     * getMode defaults to 1 when nothing is stored, and shouldShowNotice returns false for mode 1.
     */
    public void setMode(int mode) {
        appEditor.putInt(StringConstants.KEY_MODE, mode).apply();
    }

    public boolean isSplitTunnelEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_SPLIT_TUNNEL, false);
    }

    /**
     * Joins the three stored keys in first, second, third order; getCombinedKeysReordered uses
     * first, third, second.
     */
    public String getCombinedKeys() {
        return getFirstKey() + getSecondKey() + getThirdKey();
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public void setEnabled(Boolean enabled) {
        defaultEditor.putBoolean(StringConstants.KEY_ENABLED, enabled).apply();
    }

    public boolean isDebugEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_DEBUG, false);
    }

    /**
     * The warning line is always logged; the informational line with the server type follows only
     * when that type differs from a StringDecoder value.
     */
    public void showStatusMessage() {
        Logger.warn(StringDecoder.decode("", ""), context.getResources().getString(StringIds.statusMessage));
        if (!getServerType().equals(StringDecoder.decode("", ""))) {
            Logger.info(String.format(StringDecoder.decode("", ""), getServerType(), context.getResources().getString(StringIds.statusMessage)));
        }
    }

    /**
     * Written to appPrefs under a key name produced by StringDecoder rather than a StringConstants
     * key.
     */
    public void setExtraValue(String value) {
        appEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isDefaultFlag() {
        return appPrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Compares the first key with a StringDecoder value; getLabel picks one of its two labels from
     * this result.
     */
    public boolean isKeyEmpty() {
        return getFirstKey().equals(StringDecoder.decode("", ""));
    }

    /**
     * getCountLimit defaults to 3 when this was never written.
     */
    public void setCountLimit(int value) {
        appEditor.putInt(StringConstants.KEY_COUNT_LIMIT, value).apply();
    }

    public boolean isStrictModeEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_STRICT_MODE, false);
    }

    /**
     * Compares the second key with a StringDecoder value; isOffline uses this check.
     */
    public boolean isSecondKeyEmpty() {
        return getSecondKey().equals(StringDecoder.decode("", ""));
    }

    public void setReconnectEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_RECONNECT, enabled).apply();
    }

    /**
     * When KEY_SECRET is unset, the default is a constant passed through CipherUtils.transform
     * with the key built from CipherUtils.keyHex; a failure in that transform is rethrown
     * unchecked.
     */
    public String getUsernameEncoded() {
        try {
            return appPrefs.getString(StringConstants.KEY_SECRET, CipherUtils.transform(StringDecoder.decode("", ""), AppUtils2.toKey(CipherUtils.keyHex)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks the third key, not the first; getConfigName chooses its name from this result.
     */
    public boolean isPrimaryEmpty() {
        return getThirdKey().equals(StringDecoder.decode("", ""));
    }

    /**
     * getSubtitle splits this pair and reads its first two parts, so it must contain at least one
     * separator.
     */
    public void setServerPair(String value) {
        appEditor.putString(StringConstants.KEY_SERVER_PAIR, value).apply();
    }

    public String getDisplayLabel() {
        return appPrefs.getString(StringConstants.KEY_DISPLAY_LABEL, StringDecoder.decode("", ""));
    }

    /**
     * Compares getDecodedSecret with a constant transformed by CipherUtils; failures in either the
     * transform or the decoding surface as RuntimeException.
     */
    public boolean isConfigValid() {
        try {
            return getDecodedSecret().equals(CipherUtils.transform(StringDecoder.decode("", ""), AppUtils2.toKey(CipherUtils.keyHex)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stored as given; getProxyHost decrypts, decodes, normalizes and sanitizes it, so the value
     * must already be in the form that chain reverses.
     */
    public void setProxyHost(String value) {
        defaultEditor.putString(StringConstants.KEY_PROXY_HOST, value).apply();
    }

    /**
     * Night-mode flag selects between the night and day status color resources.
     */
    public int getStatusColor() {
        if (isNightMode()) {
            return ContextCompat.getColor(context, ResourceIds.statusNight);
        } else {
            return ContextCompat.getColor(context, ResourceIds.statusDay);
        }
    }

    /**
     * Compares the second key with a StringDecoder value, like isSecondKeyEmpty.
     */
    public boolean isSecondKeyUnset() {
        return getSecondKey().equals(StringDecoder.decode("", ""));
    }

    /**
     * Raw port text; getValueForKey(KEY_PROXY_PORT) uses it only when the selected entry of
     * PROXY_PORT_OPTIONS equals a StringDecoder value, otherwise the entry itself is the port.
     */
    public void setProxyPort(String value) {
        defaultEditor.putString(StringConstants.KEY_PROXY_PORT, value).apply();
    }

    /**
     * Boxed Boolean read from defaultPrefs, false when unset.
     */
    public Boolean isSetupDone() {
        return defaultPrefs.getBoolean(StringConstants.KEY_SETUP_DONE, false);
    }

    /**
     * When true, getHostName builds the host from the suffix or prefix keys instead of the
     * remote-plus-port form.
     */
    public boolean isHostWrapEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_HOST_WRAP, false);
    }

    public void setTimeout(int value) {
        appEditor.putInt(StringConstants.KEY_TIMEOUT, value).apply();
    }

    /**
     * Boxed Boolean from defaultPrefs, false when unset.
     */
    public Boolean isConfigLocked() {
        return defaultPrefs.getBoolean(StringConstants.KEY_CONFIG_LOCKED, false);
    }

    /**
     * Decides in order: modes 1 and 8 never show, a summary containing a StringDecoder marker
     * hides it, mode 4 always shows, and every other mode shows only when the substituted payload
     * lacks another StringDecoder value.
     */
    public boolean shouldShowNotice() {
        if (getMode() == 1)
            return false;
        if (getMode() == 8)
            return false;
        if (getSummaryText().contains(StringDecoder.decode("", "")))
            return false;
        if (getMode() == 4)
            return true;

        // Computed only after the early exits because it runs the full payload substitution, which
        // reads the host name and may decrypt the proxy host.
        boolean hasValidRemote = !getValueForKey(StringConstants.KEY_PAYLOAD).contains(StringDecoder.decode("", ""));

        // Mode 5 and every remaining mode return the same flag.
        if (getMode() == 5)
            return hasValidRemote;
        getMode();
        return hasValidRemote;
    }

    public void setNote(String value) {
        appEditor.putString(StringConstants.KEY_NOTE, value).apply();
    }

    /**
     * Reverses the profile-data encoding in three stages, unwrap, then decrypt, then restore; an
     * unset key sends an empty string through all three.
     */
    public String getBaseDomain() {
        return AppUtils2.restore(AppUtils2.decrypt(AppUtils2.unwrap(defaultPrefs.getString(StringConstants.KEY_PROFILE_DATA, ""))));
    }

    /**
     * Logs the state only when it differs from the last one seen, unless alwaysPrint forces it;
     * the new state is remembered in both cases.
     */
    public void logNetworkState(boolean alwaysPrint) {
        String state;
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // No active network gives a fixed text from StringDecoder instead of a formatted line.
            if (info == null) {
                state = StringDecoder.decode("", "");
            } else {
                String subtypeName = info.getSubtypeName();
                // Null subtype or extra info become empty strings so the formatted line does not
                // contain the word null.
                if (subtypeName == null) subtypeName = "";
                String extraInfo = info.getExtraInfo();
                if (extraInfo == null) extraInfo = "";
                state = String.format(
                        StringDecoder.decode("", ""),
                        info.getTypeName(), info.getDetailedState(), extraInfo, subtypeName
                );
            }
        } catch (Exception e) {
            // A lookup failure, for example a missing network-state permission, is recorded as the
            // exception's message.
            state = e.getMessage();
        }
        // Compared as whole strings, so a change in detailed state or extra info alone counts as a
        // new state.
        if (alwaysPrint || !state.equals(lastNetworkState)) {
            Logger.info(state);
        }
        lastNetworkState = state;
    }

    public void setServerHost(String value) {
        defaultEditor.putString(StringConstants.KEY_SERVER_HOST, value).apply();
    }

    /**
     * Returns the normalized summary alone when it contains a StringDecoder marker; otherwise
     * appends a separator, the decrypted remote host, a space, the resolved server port and a
     * newline.
     */
    public String getSummaryText() {
        if (AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_SUMMARY, "")).contains(StringDecoder.decode("", ""))) {
            return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_SUMMARY, ""));
        } else {
            // The port comes from getValueForKey, so it follows the option chosen by
            // KEY_SERVER_PORT_INDEX rather than the raw stored port.
            return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_SUMMARY, "")) + StringDecoder.decode("", "") + getRecordedRemote() + " " + getValueForKey(StringConstants.KEY_SERVER_PORT) + "\n";
        }
    }

    public void setLastConfig(String value) {
        appEditor.putString(StringConstants.KEY_LAST_CONFIG, value).apply();
    }

    /**
     * Same three keys as getCombinedKeys with the second and third swapped.
     */
    public String getCombinedKeysReordered() {
        return getFirstKey() + getThirdKey() + getSecondKey();
    }

    /**
     * Written to defaultPrefs and returned unchanged by getDescription.
     */
    public void setDescription(String value) {
        defaultEditor.putString(StringConstants.KEY_DESCRIPTION, value).apply();
    }

    /**
     * Raw port text that getHostName uses as its port part and getServerPort returns unchanged.
     */
    public void setServerPort(String value) {
        defaultEditor.putString(StringConstants.KEY_SERVER_PORT, value).apply();
    }

    /**
     * When nothing is saved, a new empty HashSet is returned.
     */
    public Set<String> getSavedSet() {
        return appPrefs.getStringSet(StringConstants.KEY_SAVED_SET, new HashSet<>());
    }

    public void setDisplayName(String value) {
        defaultEditor.putString(StringConstants.KEY_DISPLAY_NAME, value).apply();
    }

    /**
     * The stored type controls whether isTunnelMode honours its flag and whether showStatusMessage
     * logs its second line.
     */
    public void setServerType(String value) {
        appEditor.putString(StringConstants.KEY_SERVER_TYPE, value).apply();
    }

    public String getLastProfile() {
        return appPrefs.getString(StringConstants.KEY_LAST_PROFILE, "");
    }

    /**
     * Returned unchanged by getExtraInfo.
     */
    public void setExtraInfo(String value) {
        defaultEditor.putString(StringConstants.KEY_EXTRA_INFO, value).apply();
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public void setUnlocked(Boolean unlocked) {
        defaultEditor.putBoolean(StringConstants.KEY_UNLOCKED, unlocked).apply();
    }

    /**
     * Defaults to 1 when unset.
     */
    public int getMode() {
        return appPrefs.getInt(StringConstants.KEY_MODE, 1);
    }

    public void setLoggingEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_LOGGING, enabled).apply();
    }

    public void setProfileConfig(String value) {
        defaultEditor.putString(StringConstants.KEY_PROFILE_CONFIG, value).apply();
    }

    /**
     * isFirstLaunch defaults to true, so isOffline reports true until this is written as false.
     */
    public void setFirstLaunch(boolean firstLaunch) {
        appEditor.putBoolean(StringConstants.KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    /**
     * Writes the same appPrefs key as setSecretValue; getSecret, getUsernameEncoded and
     * getDecodedSecret all read it.
     */
    public void setSecret(String value) {
        appEditor.putString(StringConstants.KEY_SECRET, value).apply();
    }

    /**
     * Boxed Boolean from defaultPrefs, false when unset; isOffline treats false as offline.
     */
    public Boolean isEnabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_ENABLED, false);
    }

    public void setIconName(String value) {
        defaultEditor.putString(StringConstants.KEY_ICON_NAME, value).apply();
    }

    /**
     * When enabled, which is the default, getDisplayName appends one trailing space.
     */
    public void setNamePaddingEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_NAME_PADDING, enabled).apply();
    }

    /**
     * Both the key name and the default come from StringDecoder.
     */
    public String getExtraValue() {
        return appPrefs.getString(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
    }

    /**
     * Writes defaultPrefs under a StringDecoder key, while setBooleanPref2 writes appPrefs.
     */
    public void setBooleanPref(Boolean flag) {
        defaultEditor.putBoolean(StringDecoder.decode("", ""), flag).apply();
    }

    /**
     * Stored as given; getCustomPayload decrypts, decodes, normalizes and sanitizes it.
     */
    public void setCustomPayload(String value) {
        defaultEditor.putString(StringConstants.KEY_CUSTOM_PAYLOAD, value).apply();
    }

    /**
     * Defaults to 3 when unset.
     */
    public int getCountLimit() {
        return appPrefs.getInt(StringConstants.KEY_COUNT_LIMIT, 3);
    }

    /**
     * First of the three keys combined by getCombinedKeys; stored in appPrefs.
     */
    public void setFirstKey(String value) {
        appEditor.putString(StringConstants.KEY_FIRST_KEY, value).apply();
    }

    public void setCustomDns(String value) {
        appEditor.putString(StringConstants.KEY_CUSTOM_DNS, value).apply();
    }

    public boolean isReconnectEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_RECONNECT, false);
    }

    /**
     * Second key, checked by isSecondKeyEmpty and isSecondKeyUnset.
     */
    public void setSecondKey(String value) {
        appEditor.putString(StringConstants.KEY_SECOND_KEY, value).apply();
    }

    /**
     * getConnectionType defaults to 2 when unset.
     */
    public void setConnectionType(int value) {
        appEditor.putInt(StringConstants.KEY_CONNECTION_TYPE, value).apply();
    }

    public String getDescription() {
        return defaultPrefs.getString(StringConstants.KEY_DESCRIPTION, "");
    }

    /**
     * Night-mode flag selects the night or day size color resource.
     */
    public int getSizeColor() {
        if (isNightMode())
            return ContextCompat.getColor(context, ResourceIds.sizeNight);
        return ContextCompat.getColor(context, ResourceIds.sizeDay);
    }

    /**
     * Switches every color and icon getter here between their night and day resources.
     */
    public void setNightMode(boolean nightMode) {
        appEditor.putBoolean(StringConstants.KEY_NIGHT_MODE, nightMode).apply();
    }

    public void setStrictModeEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_STRICT_MODE, enabled).apply();
    }

    /**
     * Night gives colorDark and day colorLight; getTypeColor and getTextColor use the opposite
     * mapping.
     */
    public int getBaseColor() {
        if (isNightMode())
            return ContextCompat.getColor(context, ResourceIds.colorDark);
        return ContextCompat.getColor(context, ResourceIds.colorLight);
    }

    /**
     * Falls back to a StringDecoder value when unset.
     */
    public String getServerPair() {
        return appPrefs.getString(StringConstants.KEY_SERVER_PAIR, StringDecoder.decode("", ""));
    }

    public void setKeepAliveEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_KEEP_ALIVE, enabled).apply();
    }

    /**
     * Stored as given; buildConfigString decrypts and normalizes it before parsing it as JSON.
     */
    public void setJsonConfig(String value) {
        defaultEditor.putString(StringConstants.KEY_JSON_CONFIG, value).apply();
    }

    /**
     * The padded form appends one space to the stored name; an unset name gives an empty string,
     * or a single space with padding on.
     */
    public String getDisplayName() {
        if (!isNamePaddingEnabled()) {
            return defaultPrefs.getString(StringConstants.KEY_DISPLAY_NAME, "");
        } else {
            return defaultPrefs.getString(StringConstants.KEY_DISPLAY_NAME, "") + " ";
        }
    }

    /**
     * The innermost call runs first: decrypt, then decode, normalize and sanitize.
     */
    public String getProxyHost() {
        return AppUtils2.sanitize(AppUtils2.normalize(AppUtils2.decode(AppUtils2.decrypt(defaultPrefs.getString(StringConstants.KEY_PROXY_HOST, "")))));
    }

    /**
     * The flag takes effect only while isTunnelMode sees one of its accepted server types.
     */
    public void setTunnelMode(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_TUNNEL_MODE, enabled).apply();
    }

    /**
     * buildConfigString decodes, normalizes, unescapes and expands this; a non-empty result
     * replaces one field of the JSON config.
     */
    public void setJsonOverride(String value) {
        defaultEditor.putString(StringConstants.KEY_JSON_OVERRIDE, value).apply();
    }

    /**
     * Returns an animation resource id chosen by the night-mode flag, not a color.
     */
    public int getDialogTheme() {
        if (isNightMode()) {
            return AnimationRes.iconNight;
        } else {
            return AnimationRes.iconDay;
        }
    }

    /**
     * Empty when the summary contains a StringDecoder marker; otherwise a one- or two-line text
     * ending in a newline.
     */
    public String getSubtitle() {
        if (getSummaryText().contains(StringDecoder.decode("", ""))) {
            return "";
        }
        String notice = getValueForKey(StringConstants.KEY_PAYLOAD);
        // Only the branch without the marker reads these parts, and there the pair must split into
        // at least two parts.
        String[] parts = getServerPair().split(StringDecoder.decode("", ""));
        boolean hasMarker = notice.contains(StringDecoder.decode("", ""));
        StringBuilder subtitle = new StringBuilder();
        new String(new byte[]{34});
        // With the marker, the subtitle is a formatted proxy host and port line followed by the
        // payload itself; without it, one line built from the two pair parts.
        if (hasMarker) {
            subtitle.append(String.format(StringDecoder.decode("", ""), getValueForKey(StringConstants.KEY_PROXY_HOST), getValueForKey(StringConstants.KEY_PROXY_PORT)));
            subtitle.append("\n");
            subtitle.append(notice);
            subtitle.append("\n");
        } else {
            subtitle.append(String.format(StringDecoder.decode("", ""), parts[0], parts[1]));
            subtitle.append("\n");
        }
        return subtitle.toString();
    }

    /**
     * With host wrapping on, getHostName gives a non-empty suffix precedence over the prefix.
     */
    public void setHostSuffix(String value) {
        defaultEditor.putString(StringConstants.KEY_HOST_SUFFIX, value).apply();
    }

    /**
     * Stored as given; getValueForKey(KEY_USERNAME) decrypts, decodes and normalizes it.
     */
    public void setUsername(String value) {
        defaultEditor.putString(StringConstants.KEY_USERNAME, value).apply();
    }

    /**
     * Returned exactly as stored, with an empty default.
     */
    public String getExtraInfo() {
        return defaultPrefs.getString(StringConstants.KEY_EXTRA_INFO, "");
    }

    /**
     * Produces host and port joined by a separator that getValueForKey splits on: index 0 is used
     * as the host and index 1 as the port.
     */
    public String getHostName() {
        // With wrapping on, a non-empty suffix wins; an empty suffix falls through to the prefix,
        // and if both are empty the plain form at the end is used.
        if (isHostWrapEnabled()) {
            if (!AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_HOST_SUFFIX, "")).isEmpty()) {
                return getRecordedRemote() + StringDecoder.decode("", "") + AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_HOST_SUFFIX, ""))
                        + StringDecoder.decode("", "");
            }
            if (!AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_HOST_PREFIX, "")).isEmpty()) {
                return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_HOST_PREFIX, "")) + StringDecoder.decode("", "") + getRecordedRemote()
                        + StringDecoder.decode("", "");
            }
        }
        // The port here is the raw KEY_SERVER_PORT text with a StringDecoder default, not the
        // option chosen through KEY_SERVER_PORT_INDEX.
        return getRecordedRemote() + StringDecoder.decode("", "") + defaultPrefs.getString(StringConstants.KEY_SERVER_PORT, StringDecoder.decode("", ""));
    }

    /**
     * Read back by getSavedColor, which getDefaultInt and getButtonTint return.
     */
    public void setSavedColor(int color) {
        appEditor.putInt(StringConstants.KEY_SAVED_COLOR, color).apply();
    }

    /**
     * Stored as given; getValueForKey(KEY_PASSWORD) decrypts, decodes and normalizes it.
     */
    public void setPassword(String value) {
        defaultEditor.putString(StringConstants.KEY_PASSWORD, value).apply();
    }

    /**
     * Picks between two StringDecoder labels depending on isKeyEmpty.
     */
    public String getLabel() {
        if (isKeyEmpty())
            return StringDecoder.decode("", "");
        else
            return StringDecoder.decode("", "");
    }

    /**
     * Defaults to 5 when unset.
     */
    public int getTimeout() {
        return appPrefs.getInt(StringConstants.KEY_TIMEOUT, 5);
    }

    /**
     * isSpeedShown defaults to true when this was never written.
     */
    public void setSpeedShown(boolean shown) {
        appEditor.putBoolean(StringConstants.KEY_SHOW_SPEED, shown).apply();
    }

    /**
     * Written to defaultPrefs under a StringDecoder key; getExtraString reads defaultPrefs the
     * same way.
     */
    public void setExtraString(String text) {
        defaultEditor.putString(StringDecoder.decode("", ""), text).apply();
    }

    public boolean isLoggingEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_LOGGING, false);
    }

    /**
     * Reads appPrefs under a StringDecoder key with an empty default.
     */
    public String getEmptyString() {
        return appPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setStartOnBoot(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_START_ON_BOOT, enabled).apply();
    }

    /**
     * getSecureData decrypts and decodes this, without normalizing.
     */
    public void setSecureData(String value) {
        defaultEditor.putString(StringConstants.KEY_SECURE_DATA, value).apply();
    }

    /**
     * Defaults to true, so a fresh install counts as a first launch until setFirstLaunch(false).
     */
    public boolean isFirstLaunch() {
        return appPrefs.getBoolean(StringConstants.KEY_FIRST_LAUNCH, true);
    }

    /**
     * Known keys get decryption, normalization or placeholder substitution; any other key is read
     * raw from defaultPrefs with an empty default. Each branch calls equals on the argument, so a
     * null key throws NullPointerException.
     */
    public String getValueForKey(String str) {
        if (str.equals(StringConstants.KEY_SERVER_HOST)) {
            // The host is everything before the first separator in getHostName, so with wrapping
            // the first part of the wrapped form is returned.
            return getHostName().split(StringDecoder.decode("", ""))[0];
        }
        if (str.equals(StringConstants.KEY_USERNAME)) {
            return AppUtils2.normalize(AppUtils2.decode(AppUtils2.decrypt(defaultPrefs.getString(StringConstants.KEY_USERNAME, ""))));
        }
        if (str.equals(StringConstants.KEY_PASSWORD)) {
            return AppUtils2.normalize(AppUtils2.decode(AppUtils2.decrypt(defaultPrefs.getString(StringConstants.KEY_PASSWORD, ""))));
        }
        // The two StringDecoder placeholders are replaced by the proxy host in tunnel mode,
        // otherwise by the host part of getHostName; each replace changes every occurrence.
        if (str.equals(StringConstants.KEY_PAYLOAD)) {
            if (isTunnelMode()) {
                return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_PAYLOAD, "")).replace(StringDecoder.decode("", ""), getProxyHost())
                        .replace(StringDecoder.decode("", ""), getProxyHost());
            }
            return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_PAYLOAD, ""))
                    .replace(StringDecoder.decode("", ""), getHostName().split(StringDecoder.decode("", ""))[0])
                    .replace(StringDecoder.decode("", ""), getHostName().split(StringDecoder.decode("", ""))[0]);
        }
        // Same substitution with the host part of getHostName, applied regardless of tunnel mode.
        if (str.equals(StringConstants.KEY_CUSTOM_PAYLOAD)) {
            return getCustomPayload().replace(StringDecoder.decode("", ""), getHostName().split(StringDecoder.decode("", ""))[0])
                    .replace(StringDecoder.decode("", ""), getHostName().split(StringDecoder.decode("", ""))[0]);
        }
        // In tunnel mode the proxy host is the server host itself; otherwise it is the decrypted
        // stored proxy host.
        if (str.equals(StringConstants.KEY_PROXY_HOST)) {
            if (isTunnelMode()) {
                return getHostName().split(StringDecoder.decode("", ""))[0];
            }
            return getProxyHost();
        }
        // Remark, SNI, prefix and suffix are returned normalized but not decrypted.
        if (str.equals(StringConstants.KEY_REMARK)) {
            return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_REMARK, ""));
        }
        if (str.equals(StringConstants.KEY_SNI)) {
            return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_SNI, ""));
        }
        if (str.equals(StringConstants.KEY_HOST_PREFIX)) {
            return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_HOST_PREFIX, ""));
        }
        if (str.equals(StringConstants.KEY_HOST_SUFFIX)) {
            return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_HOST_SUFFIX, ""));
        }
        // Removes every occurrence of a StringDecoder token from the header; when the token is
        // absent the text is returned as is.
        if (str.equals(StringConstants.KEY_HEADER)) {
            String option = AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_HEADER, ""));
            return option.contains(StringDecoder.decode("", ""))
                    ? option.replace(StringDecoder.decode("", ""), "") : option;
        }
        // The port comes from SERVER_PORT_OPTIONS at the stored index, default 0, and an index
        // outside the array throws ArrayIndexOutOfBoundsException. When the chosen option equals a
        // StringDecoder value, the port is the second part of getHostName instead.
        if (str.equals(StringConstants.KEY_SERVER_PORT)) {
            String[] options = StringConstants.SERVER_PORT_OPTIONS;
            if (options[defaultPrefs.getInt(StringConstants.KEY_SERVER_PORT_INDEX, 0)].equals(StringDecoder.decode("", ""))) {
                return getHostName().split(StringDecoder.decode("", ""))[1];
            }
            return options[defaultPrefs.getInt(StringConstants.KEY_SERVER_PORT_INDEX, 0)];
        }
        // Same option scheme for the proxy port, but the fallback reads the raw KEY_PROXY_PORT
        // text with a StringDecoder default.
        if (str.equals(StringConstants.KEY_PROXY_PORT)) {
            String[] options = StringConstants.PROXY_PORT_OPTIONS;
            if (options[defaultPrefs.getInt(StringConstants.KEY_PROXY_PORT_INDEX, 0)].equals(StringDecoder.decode("", ""))) {
                return defaultPrefs.getString(StringConstants.KEY_PROXY_PORT, StringDecoder.decode("", ""));
            }
            return options[defaultPrefs.getInt(StringConstants.KEY_PROXY_PORT_INDEX, 0)];
        }
        // A key stored in defaultPrefs with a non-string type makes getString throw
        // ClassCastException.
        return defaultPrefs.getString(str, "");
    }

    /**
     * getCertificate only decrypts this, with no decode or normalize step.
     */
    public void setCertificate(String value) {
        defaultEditor.putString(StringConstants.KEY_CERTIFICATE, value).apply();
    }

    /**
     * Read back by getOrCreateUuid, which returns a fresh random value until this is set.
     */
    public void setUuid(String value) {
        defaultEditor.putString(StringConstants.KEY_UUID, value).apply();
    }

    public String getIconName() {
        return defaultPrefs.getString(StringConstants.KEY_ICON_NAME, "");
    }

    public String getNote() {
        return appPrefs.getString(StringConstants.KEY_NOTE, "");
    }

    /**
     * Third key; isPrimaryEmpty and getConfigName check it.
     */
    public void setThirdKey(String value) {
        appEditor.putString(StringConstants.KEY_THIRD_KEY, value).apply();
    }

    public void setPrivateKey(String value) {
        defaultEditor.putString(StringConstants.KEY_PRIVATE_KEY, value).apply();
    }

    /**
     * Boxed Boolean from defaultPrefs under a StringDecoder key, false when unset.
     */
    public Boolean getDefaultBool() {
        return defaultPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Decrypted and cleaned form of KEY_SERVER_HOST; getServerAddress returns the same key
     * untouched.
     */
    public String getRecordedRemote() {
        return AppUtils2.sanitize(AppUtils2.normalize(AppUtils2.decode(AppUtils2.decrypt(defaultPrefs.getString(StringConstants.KEY_SERVER_HOST, "")))));
    }

    public void setSni(String value) {
        defaultEditor.putString(StringConstants.KEY_SNI, value).apply();
    }

    /**
     * isAutoStartEnabled defaults to false.
     */
    public void setAutoStartEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_AUTO_START, enabled).apply();
    }

    /**
     * Falls back to a StringDecoder value when unset, which isKeyEmpty compares against.
     */
    public String getFirstKey() {
        return appPrefs.getString(StringConstants.KEY_FIRST_KEY, StringDecoder.decode("", ""));
    }

    public String getLastConfig() {
        return appPrefs.getString(StringConstants.KEY_LAST_CONFIG, "");
    }

    public void setRemark(String value) {
        defaultEditor.putString(StringConstants.KEY_REMARK, value).apply();
    }

    /**
     * Values of 9 characters or fewer are replaced by a StringDecoder fallback before saving,
     * matching the length rule in getServerParts.
     */
    public void setServerParts(String value) {
        String stored = value.length() <= 9 ? StringDecoder.decode("", "") : value;
        appEditor.putString(StringConstants.KEY_SERVER_PARTS, stored).apply();
    }

    /**
     * Falls back to a StringDecoder value when unset.
     */
    public String getSecondKey() {
        return appPrefs.getString(StringConstants.KEY_SECOND_KEY, StringDecoder.decode("", ""));
    }

    /**
     * Same comparison as isConfigValid, applied to the decoded KEY_ACCOUNT value.
     */
    public boolean isAccountValid() {
        try {
            return getDecodedAccount().equals(CipherUtils.transform(StringDecoder.decode("", ""), AppUtils2.toKey(CipherUtils.keyHex)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returned by getValueForKey(KEY_HEADER) after normalizing and removing a token.
     */
    public void setHeader(String value) {
        defaultEditor.putString(StringConstants.KEY_HEADER, value).apply();
    }

    public void setAutoConnectEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_AUTO_CONNECT, enabled).apply();
    }

    /**
     * Returns an animation resource id chosen by the night-mode flag.
     */
    public int getMaxIcon() {
        if (isNightMode())
            return AnimationRes.largeIconNight;
        else
            return AnimationRes.largeIconDay;
    }

    /**
     * Falls back to a StringDecoder value when unset; isTunnelMode and showStatusMessage compare
     * against it.
     */
    public String getServerType() {
        return appPrefs.getString(StringConstants.KEY_SERVER_TYPE, StringDecoder.decode("", ""));
    }

    /**
     * isStatusDefault compares this text with a StringDecoder value.
     */
    public void setStatus(String value) {
        appEditor.putString(StringConstants.KEY_STATUS, value).apply();
    }

    public void setSelectedItem(String value) {
        appEditor.putString(StringConstants.KEY_SELECTED_ITEM, value).apply();
    }

    /**
     * Defaults to false, so day resources are used until night mode is saved.
     */
    public boolean isNightMode() {
        return appPrefs.getBoolean(StringConstants.KEY_NIGHT_MODE, false);
    }

    /**
     * Boxed Boolean from defaultPrefs, false when unset.
     */
    public Boolean isUnlocked() {
        return defaultPrefs.getBoolean(StringConstants.KEY_UNLOCKED, false);
    }

    public void setNotificationEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_NOTIFICATIONS, enabled).apply();
    }

    public void setSelectedServer(String value) {
        appEditor.putString(StringConstants.KEY_SELECTED_SERVER, value).apply();
    }

    /**
     * Defaults to true when unset.
     */
    public boolean isKeepAliveEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_KEEP_ALIVE, true);
    }

    /**
     * Same three-stage reversal as getBaseDomain, applied to the profile config key.
     */
    public String getProfileConfig() {
        return AppUtils2.restore(AppUtils2.decrypt(AppUtils2.unwrap(defaultPrefs.getString(StringConstants.KEY_PROFILE_CONFIG, ""))));
    }

    /**
     * Writes the same KEY_SECRET entry as setSecret.
     */
    public void setSecretValue(String value) {
        appEditor.putString(StringConstants.KEY_SECRET, value).apply();
    }

    /**
     * Only two server types, both given by StringDecoder, honour the stored tunnel flag; any other
     * type returns false whatever the flag says.
     */
    public boolean isTunnelMode() {
        if (!getServerType().equals(StringDecoder.decode("", ""))
                && !getServerType().equals(StringDecoder.decode("", ""))) {
            return false;
        }
        return appPrefs.getBoolean(StringConstants.KEY_TUNNEL_MODE, false);
    }

    /**
     * Defaults to true, so getDisplayName pads unless this is turned off.
     */
    public boolean isNamePaddingEnabled() {
        return appPrefs.getBoolean(StringConstants.KEY_NAME_PADDING, true);
    }

    /**
     * Read back and decoded by getDecodedAccount.
     */
    public void setAccount(String value) {
        appEditor.putString(StringConstants.KEY_ACCOUNT, value).apply();
    }

    /**
     * The default is the defaultColor resource resolved against the current context, looked up on
     * each call while nothing is stored.
     */
    public int getSavedColor() {
        return appPrefs.getInt(StringConstants.KEY_SAVED_COLOR, ContextCompat.getColor(context, ResourceIds.defaultColor));
    }

    /**
     * Comma-separated text split by getCustomDnsServers; falls back to a StringDecoder value when
     * unset.
     */
    public String getCustomDns() {
        return appPrefs.getString(StringConstants.KEY_CUSTOM_DNS, StringDecoder.decode("", ""));
    }

    public void setStoredValue(String value) {
        appEditor.putString(StringConstants.KEY_STORED_TOKEN, value).apply();
    }

    /**
     * Defaults to true when unset.
     */
    public boolean isSpeedShown() {
        return appPrefs.getBoolean(StringConstants.KEY_SHOW_SPEED, true);
    }

    /**
     * Defaults to 2 when unset.
     */
    public int getConnectionType() {
        return appPrefs.getInt(StringConstants.KEY_CONNECTION_TYPE, 2);
    }

    /**
     * Used by getHostName only when wrapping is on and the suffix is empty.
     */
    public void setHostPrefix(String value) {
        defaultEditor.putString(StringConstants.KEY_HOST_PREFIX, value).apply();
    }

    /**
     * Decrypted only; no decode or normalize step follows.
     */
    public String getCertificate() {
        return AppUtils2.decrypt(defaultPrefs.getString(StringConstants.KEY_CERTIFICATE, ""));
    }

    /**
     * The innermost call runs first: decrypt, then decode, normalize and sanitize; getValueForKey
     * then substitutes the host into the result.
     */
    public String getCustomPayload() {
        return AppUtils2.sanitize(AppUtils2.normalize(AppUtils2.decode(AppUtils2.decrypt(defaultPrefs.getString(StringConstants.KEY_CUSTOM_PAYLOAD, "")))));
    }

    public void setSplitTunnelEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_SPLIT_TUNNEL, enabled).apply();
    }

    /**
     * Returns an empty name unchanged, keeps a name that already starts with a StringDecoder
     * prefix, and otherwise prepends that prefix.
     */
    public String getActivityClassName() {
        String className = defaultPrefs.getString(StringConstants.KEY_ACTIVITY_NAME, "");
        if (className.isEmpty() || className.startsWith(StringDecoder.decode("", ""))) return className;
        return StringDecoder.decode("", "") + className;
    }

    /**
     * Inverse of getBaseColor: night gives colorLight and day colorDark.
     */
    public int getTypeColor() {
        if (isNightMode())
            return ContextCompat.getColor(context, ResourceIds.colorLight);
        return ContextCompat.getColor(context, ResourceIds.colorDark);
    }

    public void setDebugEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_DEBUG, enabled).apply();
    }

    /**
     * Keeps Object's identity-based text; no settings are included.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * If the JSON cannot be parsed, a required field is missing or the format fails, the decrypted
     * and normalized config text is returned instead.
     */
    public String buildConfigString() {
        String config = AppUtils2.normalize(AppUtils2.decrypt(defaultPrefs.getString(StringConstants.KEY_JSON_CONFIG, "")));
        // The override is not decrypted, only decoded, normalized, unescaped and expanded,
        // innermost first.
        String override = AppUtils2.expand(AppUtils2.unescape(AppUtils2.normalize(AppUtils2.decode(defaultPrefs.getString(StringConstants.KEY_JSON_OVERRIDE, "")))));
        try {
            JSONObject object = new JSONObject(config);
            // A non-empty override replaces the JSON's target field; an empty one keeps the JSON
            // value.
            String target = override.isEmpty() ? object.getString(StringDecoder.decode("", "")) : override;
            String label = object.getString(StringDecoder.decode("", ""));
            // When the credentials field equals a StringDecoder value, the stored username and
            // password are joined with a separator; otherwise the field's own text is used.
            String credentials = object.getString(StringDecoder.decode("", ""))
                    .equals(StringDecoder.decode("", ""))
                    ? getValueForKey(StringConstants.KEY_USERNAME) + StringDecoder.decode("", "") + getValueForKey(StringConstants.KEY_PASSWORD)
                    : object.getString(StringDecoder.decode("", ""));
            // getInt, getBoolean and getJSONObject throw JSONException for missing or
            // unconvertible fields, which sends control to the catch.
            int firstNumber = object.getInt(StringDecoder.decode("", ""));
            int secondNumber = object.getInt(StringDecoder.decode("", ""));
            int thirdNumber = object.getInt(StringDecoder.decode("", ""));
            int fourthNumber = object.getInt(StringDecoder.decode("", ""));
            String innerFirst = object.getJSONObject(StringDecoder.decode("", ""))
                    .getString(StringDecoder.decode("", ""));
            String innerSecond = object.getJSONObject(StringDecoder.decode("", ""))
                    .getString(StringDecoder.decode("", ""));
            boolean firstFlag = object.getBoolean(StringDecoder.decode("", ""));
            boolean secondFlag = object.getBoolean(StringDecoder.decode("", ""));
            String extra = object.getString(StringDecoder.decode("", ""));
            int fifthNumber = object.getInt(StringDecoder.decode("", ""));
            int sixthNumber = object.getInt(StringDecoder.decode("", ""));
            // Fourteen values fill the StringDecoder pattern in this order, so its placeholders
            // must match their order and types or the format throws and the fallback is used.
            return String.format(StringDecoder.decode("", ""), label, target, credentials,
                    Integer.valueOf(firstNumber), Integer.valueOf(secondNumber), Integer.valueOf(thirdNumber),
                    Integer.valueOf(fourthNumber), innerFirst, innerSecond, Boolean.valueOf(firstFlag),
                    Boolean.valueOf(secondFlag), extra, Integer.valueOf(fifthNumber), Integer.valueOf(sixthNumber));
        } catch (Exception e) {
            return config;
        }
    }

    public void setHostWrapEnabled(boolean enabled) {
        appEditor.putBoolean(StringConstants.KEY_HOST_WRAP, enabled).apply();
    }

    public String getThirdKey() {
        return appPrefs.getString(StringConstants.KEY_THIRD_KEY, StringDecoder.decode("", ""));
    }

    /**
     * The stored value, or the transformed constant when unset, is passed to the client activity's
     * decodeStoredValue; any failure is rethrown unchecked.
     */
    public String getDecodedSecret() {
        try {
            return OpenVPNClient.decodeStoredValue(appPrefs.getString(StringConstants.KEY_SECRET, CipherUtils.transform(StringDecoder.decode("", ""), AppUtils2.toKey(CipherUtils.keyHex))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes appPrefs under a StringDecoder key, while setBooleanPref writes defaultPrefs.
     */
    public void setBooleanPref2(boolean value) {
        appEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    /**
     * Compares the stored status, or a StringDecoder default when unset, with a StringDecoder
     * value.
     */
    public boolean isStatusDefault() {
        return appPrefs.getString(StringConstants.KEY_STATUS, StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""));
    }

    /**
     * Only reads: a stored UUID wins, otherwise a new random UUID is returned without being saved,
     * so calls before setUuid each return a different value.
     */
    public String getOrCreateUuid() {
        return AppUtils2.normalize(defaultPrefs.getString(StringConstants.KEY_UUID, UUID.randomUUID().toString()));
    }

    public void setDisplayLabel(String value) {
        appEditor.putString(StringConstants.KEY_DISPLAY_LABEL, value).apply();
    }

    /**
     * Checks run left to right and stop at the first true: first launch, not enabled,
     * isConfigValid, then an empty second key; isConfigValid can throw, and only runs when the
     * first two are false.
     */
    public boolean isOffline() {
        return isFirstLaunch() || !isEnabled() || isConfigValid() || isSecondKeyEmpty();
    }

    /**
     * Key name and default both come from StringDecoder.
     */
    public String getExtraString() {
        return defaultPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setSetupDone(Boolean done) {
        defaultEditor.putBoolean(StringConstants.KEY_SETUP_DONE, done).apply();
    }

    /**
     * Picks between two StringDecoder names depending on whether the third key is empty.
     */
    public String getConfigName() {
        if (isPrimaryEmpty()) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Decrypted then decoded, without normalization.
     */
    public String getSecureData() {
        return AppUtils2.decode(AppUtils2.decrypt(defaultPrefs.getString(StringConstants.KEY_SECURE_DATA, "")));
    }

    public void setConfigLocked(Boolean locked) {
        defaultEditor.putBoolean(StringConstants.KEY_CONFIG_LOCKED, locked).apply();
    }

    /**
     * Reads KEY_ACCOUNT with the transformed constant as default and passes it to the client
     * activity's decodeStoredValue; failures are rethrown unchecked.
     */
    public String getDecodedAccount() {
        try {
            return OpenVPNClient.decodeStoredValue(appPrefs.getString(StringConstants.KEY_ACCOUNT, CipherUtils.transform(StringDecoder.decode("", ""), AppUtils2.toKey(CipherUtils.keyHex))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypted then decoded, like getSecureData.
     */
    public String getPrivateKey() {
        return AppUtils2.decode(AppUtils2.decrypt(defaultPrefs.getString(StringConstants.KEY_PRIVATE_KEY, "")));
    }

    /**
     * getBaseDomain unwraps, decrypts and restores this value.
     */
    public void setProfileData(String value) {
        defaultEditor.putString(StringConstants.KEY_PROFILE_DATA, value).apply();
    }

    public String getServerUrl() {
        return defaultPrefs.getString(StringConstants.KEY_SERVER_URL, "");
    }

    public void setServerUrl(String value) {
        defaultEditor.putString(StringConstants.KEY_SERVER_URL, value).apply();
    }

    public String getK1() {
        return defaultPrefs.getString(StringConstants.KEY_K1, "");
    }

    public void setK1(String value) {
        defaultEditor.putString(StringConstants.KEY_K1, value).apply();
    }

    public String getSelectedNetwork() {
        return defaultPrefs.getString(StringConstants.KEY_SELECTED_NETWORK, "");
    }

    public void setSelectedNetwork(String value) {
        defaultEditor.putString(StringConstants.KEY_SELECTED_NETWORK, value).apply();
    }

    public String getHost() {
        return defaultPrefs.getString(StringConstants.KEY_HOST, "");
    }

    public void setHost(String value) {
        defaultEditor.putString(StringConstants.KEY_HOST, value).apply();
    }

    public String getAddress() {
        return defaultPrefs.getString(StringConstants.KEY_ADDRESS, "");
    }

    public void setAddress(String value) {
        defaultEditor.putString(StringConstants.KEY_ADDRESS, value).apply();
    }

    public String getDomain() {
        return defaultPrefs.getString(StringConstants.KEY_DOMAIN, "");
    }

    public void setDomain(String value) {
        defaultEditor.putString(StringConstants.KEY_DOMAIN, value).apply();
    }

    /**
     * Defaults to 0 when unset.
     */
    public int getPort() {
        return defaultPrefs.getInt(StringConstants.KEY_PORT, 0);
    }

    public void setPort(int value) {
        defaultEditor.putInt(StringConstants.KEY_PORT, value).apply();
    }

    /**
     * Raw SNI text; getValueForKey(KEY_SNI) returns the normalized form.
     */
    public String getSni() {
        return defaultPrefs.getString(StringConstants.KEY_SNI, "");
    }

    /**
     * getTlsVersionParts splits this into two parts.
     */
    public String getTlsVersion() {
        return defaultPrefs.getString(StringConstants.KEY_TLS_VERSION, "");
    }

    public void setTlsVersion(String value) {
        defaultEditor.putString(StringConstants.KEY_TLS_VERSION, value).apply();
    }

    /**
     * Same key as getUsernameEncoded but with the literal default "0" and no decoding.
     */
    public String getSecret() {
        return appPrefs.getString(StringConstants.KEY_SECRET, "0");
    }

    public boolean isAppFilterEnabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_APP_FILTER, false);
    }

    public void setAppFilterEnabled(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_APP_FILTER, value).apply();
    }

    public boolean isAppFilterBypass() {
        return defaultPrefs.getBoolean(StringConstants.KEY_APP_FILTER_BYPASS, false);
    }

    public void setAppFilterBypass(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_APP_FILTER_BYPASS, value).apply();
    }

    public void setLogEnabled(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_LOG_ENABLED, value).apply();
    }

    public String getExpiryText() {
        return defaultPrefs.getString(StringConstants.KEY_EXPIRY_TEXT, "");
    }

    public void setExpiryText(String value) {
        defaultEditor.putString(StringConstants.KEY_EXPIRY_TEXT, value).apply();
    }

    /**
     * isExpired parses this text as year, month and day.
     */
    public void setExpiryDate(String value) {
        defaultEditor.putString(StringConstants.KEY_EXPIRY_DATE, value).apply();
    }

    public void setServerMessage(String value) {
        defaultEditor.putString(StringConstants.KEY_SERVER_MESSAGE, value).apply();
    }

    /**
     * Defaults to true when unset.
     */
    public boolean isExpiryCheckEnabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_EXPIRY_CHECK, true);
    }

    // The stored expiry date (year, month, day first) has passed
    public boolean isExpired() {
        // Splits on runs of non-digits, so any non-digit separators work; an empty value yields
        // one empty part and returns false, while text starting with a non-digit yields an empty
        // first part and Integer.parseInt throws NumberFormatException.
        String[] parts = defaultPrefs.getString(StringConstants.KEY_EXPIRY_DATE, "").trim().split("\\D+");
        if (parts.length < 3) {
            return false;
        }
        Calendar expiry = Calendar.getInstance();
        // Calendar months start at 0, hence the minus one; Calendar is lenient, so month 13 rolls
        // into January of the next year. The time of day stays the current one, so on the stored
        // day the result is normally already true.
        expiry.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return expiry.before(Calendar.getInstance());
    }

    /**
     * Defaults to 5 when unset.
     */
    public int getPingInterval() {
        return appPrefs.getInt(StringConstants.KEY_PING_INTERVAL, 5);
    }

    public void setNativeKey(String value) {
        defaultEditor.putString(StringConstants.KEY_NATIVE_KEY, value).apply();
    }

    /**
     * Returns the profile name stored under PROFILE_NAME.
     */
    public String getDisplayDetail() {
        return getProfileName();
    }

    public void setDeviceInfo(String value) {
        defaultEditor.putString(StringConstants.KEY_DEVICE_INFO, value).apply();
    }

    public boolean isConfigLoaded() {
        return defaultPrefs.getBoolean(StringConstants.KEY_CONFIG_FLAG, false);
    }

    public void setConfigFlag(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_CONFIG_FLAG, value).apply();
    }

    public void setLimit(int value) {
        defaultEditor.putInt(StringConstants.KEY_LIMIT, value).apply();
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public void setPermissionRequired(Boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_PERMISSION_REQUIRED, value).apply();
    }

    public void setVpnDragaServer(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_DRAG_SERVER, value).apply();
    }

    public String getWebUrl() {
        return defaultPrefs.getString(StringConstants.KEY_WEB_URL, "");
    }

    public String getTunnelType() {
        return defaultPrefs.getString(StringConstants.KEY_TUNNEL_TYPE, "");
    }

    public String getConnectionMethod() {
        return defaultPrefs.getString(StringConstants.KEY_CONNECTION_METHOD, "");
    }

    public boolean isCustomDnsEnabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_CUSTOM_DNS_ENABLED, false);
    }

    /**
     * Defaults to 10808 when unset.
     */
    public int getLocalPort() {
        return defaultPrefs.getInt(StringConstants.KEY_LOCAL_PORT, 10808);
    }

    public boolean isRelayEnabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_RELAY_ENABLED, false);
    }

    public String getRelayAddress() {
        return defaultPrefs.getString(StringConstants.KEY_RELAY_ADDRESS, "");
    }

    /**
     * Reads StringConstants.PROFILE_NAME with an empty default.
     */
    public String getProfileName() {
        return defaultPrefs.getString(StringConstants.PROFILE_NAME, "");
    }

    /**
     * Defaults to true when unset.
     */
    public boolean isLanBypassEnabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_LAN_BYPASS, true);
    }

    public String getKeyV() {
        return defaultPrefs.getString(StringConstants.KEY_KEY_V, "");
    }

    public String getKeyR() {
        return defaultPrefs.getString(StringConstants.KEY_KEY_R, "");
    }

    public String getKeyL() {
        return defaultPrefs.getString(StringConstants.KEY_KEY_L, "");
    }

    public boolean isDecryptionDisabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_DECRYPTION_DISABLED, false);
    }

    /**
     * Raw stored host, without the decryption and cleanup that getRecordedRemote applies.
     */
    public String getServerAddress() {
        return defaultPrefs.getString(StringConstants.KEY_SERVER_HOST, "");
    }

    /**
     * Raw port text, not the option-based value that getValueForKey(KEY_SERVER_PORT) returns.
     */
    public String getServerPort() {
        return defaultPrefs.getString(StringConstants.KEY_SERVER_PORT, "");
    }

    public String getRequestParams() {
        return defaultPrefs.getString(StringConstants.KEY_REQUEST_PARAMS, "");
    }

    public String getProfileTarget() {
        return defaultPrefs.getString(StringConstants.KEY_PROFILE, "");
    }

    /**
     * Defaults to the text "0" when unset.
     */
    public String getStatsValue() {
        return defaultPrefs.getString(StringConstants.KEY_STATS_VALUE, "0");
    }

    public String getAppMode() {
        return defaultPrefs.getString(StringConstants.KEY_APP_MODE, "");
    }

    public String getThemeMode() {
        return defaultPrefs.getString(StringConstants.KEY_THEME_MODE, "");
    }

    public boolean isRefreshEnabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_REFRESH, false);
    }

    public boolean isTimerEnabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_TIMER, false);
    }

    public boolean isAutoDisconnect() {
        return defaultPrefs.getBoolean(StringConstants.KEY_AUTO_DISCONNECT, false);
    }

    public boolean isStatusCheckEnabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_STATUS_CHECK, false);
    }

    public boolean shouldPauseLog() {
        return defaultPrefs.getBoolean(StringConstants.KEY_PAUSE_LOG, false);
    }

    public void setX0(String value) {
        defaultEditor.putString(StringConstants.KEY_X0, value).apply();
    }

    public void setBaseString(String value) {
        defaultEditor.putString(StringConstants.KEY_BASE_STRING, value).apply();
    }

    public void setStringO(String value) {
        defaultEditor.putString(StringConstants.KEY_STRING_O, value).apply();
    }

    public void setJ0Value(String value) {
        defaultEditor.putString(StringConstants.KEY_J0, value).apply();
    }

    public void setL0Value(String value) {
        defaultEditor.putString(StringConstants.KEY_L0, value).apply();
    }

    public void setO0Value(String value) {
        defaultEditor.putString(StringConstants.KEY_O0, value).apply();
    }

    public void setIntY0(int value) {
        defaultEditor.putInt(StringConstants.KEY_Y0, value).apply();
    }

    public void setIntL(int value) {
        defaultEditor.putInt(StringConstants.KEY_INT_L, value).apply();
    }

    public void setFlagK(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_FLAG_K, value).apply();
    }

    public void setFlagN(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_FLAG_N, value).apply();
    }

    public void setFlagP(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_FLAG_P, value).apply();
    }

    public void setFlagI0(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_FLAG_I0, value).apply();
    }

    public void setK0Flag(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_FLAG_K0, value).apply();
    }

    public void setFlagM(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_FLAG_M, value).apply();
    }

    /**
     * Seven option flags follow this pattern: each is read from defaultPrefs with default false
     * and written back through defaultEditor.
     */
    public boolean isOption1Enabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_OPTION_1, false);
    }

    public void setOption1Enabled(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_OPTION_1, value).apply();
    }

    public boolean isOption2Enabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_OPTION_2, false);
    }

    public void setOption2Enabled(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_OPTION_2, value).apply();
    }

    public boolean isOption3Enabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_OPTION_3, false);
    }

    public void setOption3Enabled(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_OPTION_3, value).apply();
    }

    public boolean isOption4Enabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_OPTION_4, false);
    }

    public void setOption4Enabled(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_OPTION_4, value).apply();
    }

    public boolean isOption5Enabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_OPTION_5, false);
    }

    public void setOption5Enabled(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_OPTION_5, value).apply();
    }

    public boolean isOption6Enabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_OPTION_6, false);
    }

    public void setOption6Enabled(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_OPTION_6, value).apply();
    }

    public boolean isOption7Enabled() {
        return defaultPrefs.getBoolean(StringConstants.KEY_OPTION_7, false);
    }

    public void setOption7Enabled(boolean value) {
        defaultEditor.putBoolean(StringConstants.KEY_OPTION_7, value).apply();
    }

    /**
     * Alias for the saved color, which getButtonTint also returns.
     */
    public int getDefaultInt() {
        return getSavedColor();
    }

    public boolean isLightTheme() {
        return !isNightMode();
    }

    /**
     * Night gives colorLight and day colorDark, the same pair as getTypeColor.
     */
    public int getTextColor() {
        return ContextCompat.getColor(context, isNightMode() ? ResourceIds.colorLight : ResourceIds.colorDark);
    }

    public int getSecondaryColor() {
        return ContextCompat.getColor(context, isNightMode() ? ResourceIds.accentNight : ResourceIds.accentDay);
    }

    /**
     * Night uses its own background resource while day reuses colorLight.
     */
    public int getBackgroundColor() {
        return ContextCompat.getColor(context, isNightMode() ? ResourceIds.background_night : ResourceIds.colorLight);
    }

    public int getSurfaceColor() {
        return ContextCompat.getColor(context, isNightMode() ? ResourceIds.sheetDark : ResourceIds.sheetLight);
    }

    /**
     * The log background follows the surface color.
     */
    public int getLogBackgroundColor() {
        return getSurfaceColor();
    }

    /**
     * Same color resource in both modes.
     */
    public int getDisabledTextColor() {
        return ContextCompat.getColor(context, ResourceIds.inactive_text);
    }

    /**
     * Icons share the text color.
     */
    public int getIconColor() {
        return getTextColor();
    }

    public int getIconB() {
        return getTextColor();
    }

    public int getButtonTint() {
        return getDefaultInt();
    }

    /** The two parts "version<sep>sub" that advanceSettings shows; the second is empty until both are stored. */
    public String[] getTlsVersionParts() {
        // Limit 2 keeps any further separators inside the second part.
        String[] parts = getTlsVersion().split(StringDecoder.decode("", ""), 2);
        return parts.length == 2 ? parts : new String[]{parts[0], ""};
    }

    /**
     * Splits on bare commas without trimming, so spaces after commas stay in the entries; trailing
     * empty entries are dropped, an empty stored string gives one empty entry, and the
     * Arrays.asList result is fixed-size.
     */
    public List<String> getCustomDnsServers() {
        return Arrays.asList(getCustomDns().split(","));
    }

    /**
     * Raw defaultPrefs lookup with an empty default; unlike getValueForKey it applies no
     * decryption or substitution.
     */
    public String getString(String key) {
        return defaultPrefs.getString(key, "");
    }

    public String getSetting(String key) {
        return getString(key);
    }

    /**
     * True only when version is strictly higher than current, as decided by isNewerVersion.
     */
    public boolean isUpdateAvailable(String version, String current) {
        return isNewerVersion(version, current);
    }

    public String buildSummary() {
        return getSummaryText();
    }

    /**
     * Same fallback order as getPendingIntent: registered activity first, launch intent second.
     */
    public PendingIntent getConfigureIntent(Context context) {
        return getPendingIntent(context);
    }

    /**
     * Reads KEY_TUNNEL_TYPE text, not the KEY_TUNNEL_MODE flag that isTunnelMode checks.
     */
    public String getTunnelMode() {
        return getTunnelType();
    }
}
