/*
 * Gives the app's string resource ids under the names the rest of the code reads. Every field is
 * set from the generated R.string class, and the class carries nothing else.
 */
package unnamed;

import app.pridevex.vpncore.toofanXv2ray.R;

/** Strings of the app, by the names its code uses. */
public final class StringIds {
    /**
     * Upper-case names and camel-case names alike point at string resources of exactly the same
     * spelling. A field whose resource is renamed or removed fails the build here.
     */
    public static final int LENGTH_LIMIT_MESSAGE = R.string.LENGTH_LIMIT_MESSAGE;
    public static final int STRING_ABORTED = R.string.STRING_ABORTED;
    public static final int STRING_CHANNEL_DESC = R.string.STRING_CHANNEL_DESC;
    /**
     * STRING_CHANNEL_NAME and STRING_CHANNEL_DESC are separate resources from channelName and
     * channelDescription below. Editing the text of one pair leaves the other unchanged.
     */
    public static final int STRING_CHANNEL_NAME = R.string.STRING_CHANNEL_NAME;
    public static final int STRING_CHECKING = R.string.STRING_CHECKING;
    public static final int STRING_CLEANING = R.string.STRING_CLEANING;
    public static final int STRING_CONNECTING = R.string.STRING_CONNECTING;
    public static final int STRING_DISCONNECTING = R.string.STRING_DISCONNECTING;
    /**
     * The label and value formats are two resources, so each can be worded apart.
     */
    public static final int STRING_FORMAT_LABEL = R.string.STRING_FORMAT_LABEL;
    public static final int STRING_FORMAT_VALUE = R.string.STRING_FORMAT_VALUE;
    public static final int STRING_NO_NETWORK = R.string.STRING_NO_NETWORK;
    public static final int STRING_RESETTING = R.string.STRING_RESETTING;
    public static final int STRING_STARTING = R.string.STRING_STARTING;
    public static final int STRING_STOPPED = R.string.STRING_STOPPED;
    public static final int STRING_TICKER = R.string.STRING_TICKER;
    public static final int STRING_TRAFFIC_FORMAT = R.string.STRING_TRAFFIC_FORMAT;
    public static final int advanceSettingsTitle = R.string.advanceSettingsTitle;
    public static final int appManagerTitle = R.string.appManagerTitle;
    /**
     * appName and app_name are distinct resources. Changing one text does not change the other.
     */
    public static final int appName = R.string.appName;
    public static final int app_name = R.string.app_name;
    public static final int batteryOptimizationMessage = R.string.batteryOptimizationMessage;
    public static final int channelDescription = R.string.channelDescription;
    public static final int channelName = R.string.channelName;
    public static final int copiedToClipboard = R.string.copiedToClipboard;
    public static final int defaultLabel = R.string.defaultLabel;
    public static final int environmentWarning = R.string.environmentWarning;
    public static final int headerSubtitle = R.string.headerSubtitle;
    public static final int headerTitle = R.string.headerTitle;
    public static final int notice_title = R.string.notice_title;
    public static final int statusDisconnected = R.string.statusDisconnected;
    public static final int statusMessage = R.string.statusMessage;
    public static final int statusReload = R.string.statusReload;
    public static final int vpn_error = R.string.vpn_error;
    public static final int wifiTetheringTitle = R.string.wifiTetheringTitle;

    /**
     * The private constructor means only the static ids are used; no instance is made.
     */
    private StringIds() {
    }
}
