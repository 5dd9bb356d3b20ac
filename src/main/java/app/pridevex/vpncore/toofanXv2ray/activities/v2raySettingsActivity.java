package app.pridevex.vpncore.toofanXv2ray.activities;

/** The settings of the v2ray tunnel mode: the advanced settings screen. */
public class v2raySettingsActivity extends advanceSettings {
}
