/*
 * Gathers drawable resource ids from the app's R.drawable so that code can name them through this
 * class. Each field copies the id of the resource with exactly the same name, so renaming a
 * drawable breaks compilation here until the field is renamed too.
 */
package unnamed;

import app.pridevex.vpncore.toofanXv2ray.R;

/** Drawables of the app, by the names its code uses. */
public final class DrawableIds {
    /**
     * The values are ordinary resource ids, of the kind setImageResource or setBackgroundResource
     * takes.
     */
    public static final int ICON_APP = R.drawable.ICON_APP;
    public static final int ICON_CONNECTED = R.drawable.ICON_CONNECTED;
    public static final int ICON_DISCONNECTED = R.drawable.ICON_DISCONNECTED;
    /**
     * Variants such as the four back arrows, or drawerDark and drawerLight, are separate
     * resources, and nothing in this class chooses between them.
     */
    public static final int backArrowBlack = R.drawable.backArrowBlack;
    public static final int backArrowDark = R.drawable.backArrowDark;
    public static final int backArrowLight = R.drawable.backArrowLight;
    public static final int backArrowWhite = R.drawable.backArrowWhite;
    public static final int bd = R.drawable.bd;
    /**
     * bg_menu_day and bg_menu_night, like navigationIconDay and navigationIconNight, are two ids
     * each; the choice between them is made outside this class.
     */
    public static final int bg_menu_day = R.drawable.bg_menu_day;
    public static final int bg_menu_night = R.drawable.bg_menu_night;
    public static final int buttonDark = R.drawable.buttonDark;
    public static final int buttonLight = R.drawable.buttonLight;
    public static final int button_bg2 = R.drawable.button_bg2;
    public static final int button_bg_boundry = R.drawable.button_bg_boundry;
    public static final int button_bg_if_no_pro_lock = R.drawable.button_bg_if_no_pro_lock;
    public static final int button_bg_not_logged_in = R.drawable.button_bg_not_logged_in;
    public static final int cardDark = R.drawable.cardDark;
    public static final int cardLight = R.drawable.cardLight;
    public static final int cardNormal = R.drawable.cardNormal;
    public static final int cardSelected = R.drawable.cardSelected;
    public static final int connectFrameIdle = R.drawable.connectFrameIdle;
    public static final int defaultAppIcon = R.drawable.defaultAppIcon;
    public static final int drawerDark = R.drawable.drawerDark;
    public static final int drawerLight = R.drawable.drawerLight;
    public static final int favicon_placeholder = R.drawable.favicon_placeholder;
    public static final int ic_apply_off = R.drawable.ic_apply_off;
    public static final int ic_apply_on = R.drawable.ic_apply_on;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int largeIcon = R.drawable.largeIcon;
    public static final int main_background = R.drawable.main_background;
    public static final int messageIcon = R.drawable.messageIcon;
    public static final int navIconDark = R.drawable.navIconDark;
    public static final int navIconLight = R.drawable.navIconLight;
    public static final int navigationIconDay = R.drawable.navigationIconDay;
    public static final int navigationIconNight = R.drawable.navigationIconNight;
    public static final int notificationIcon = R.drawable.notificationIcon;

    /**
     * Private constructor, since the class holds only static constants and is never instantiated.
     */
    private DrawableIds() {
    }
}
