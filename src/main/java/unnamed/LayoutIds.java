/*
 * Gathers layout resource ids from the app's R.layout. Each field copies the id of the resource
 * with the same name, so renaming a layout means renaming its field here too.
 */
package unnamed;

import app.pridevex.vpncore.toofanXv2ray.R;

/** Layouts of the app, by the names its code uses. */
public final class LayoutIds {
    /**
     * camelCase and snake_case names both appear because each field matches its resource name
     * exactly.
     */
    public static final int activityDns = R.layout.activityDns;
    public static final int activity_config_list = R.layout.activity_config_list;
    public static final int configDialog = R.layout.configDialog;
    public static final int customConfigDialog = R.layout.customConfigDialog;
    public static final int detailDialog = R.layout.detailDialog;
    public static final int item_config = R.layout.item_config;
    public static final int serverConfigDialog = R.layout.serverConfigDialog;
    public static final int activity_main = R.layout.activity_main;
    public static final int conn_warning = R.layout.conn_warning;
    /**
     * dialogLayout and dialog_layout are two distinct resources with separate ids.
     */
    public static final int dialogLayout = R.layout.dialogLayout;
    public static final int dialog_layout = R.layout.dialog_layout;
    public static final int infoDialog = R.layout.infoDialog;
    public static final int lay_exit_dialogue_ = R.layout.lay_exit_dialogue_;
    public static final int layout_dialog = R.layout.layout_dialog;
    public static final int layout_server_input = R.layout.layout_server_input;
    public static final int logItem = R.layout.logItem;
    public static final int activityWifiTethering = R.layout.activityWifiTethering;
    public static final int activity_web = R.layout.activity_web;
    public static final int advanceSettings = R.layout.advanceSettings;
    public static final int appListItem = R.layout.appListItem;
    public static final int appManager = R.layout.appManager;
    public static final int dialogInfo = R.layout.dialogInfo;

    /**
     * Private constructor, since the class holds only constants.
     */
    private LayoutIds() {
    }
}
