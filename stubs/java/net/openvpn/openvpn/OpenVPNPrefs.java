package net.openvpn.openvpn;

import android.app.Activity;

/** Stand-in for the OpenVPN engine's preferences screen (another program's activity): an empty screen. */
public class OpenVPNPrefs extends Activity {
}
