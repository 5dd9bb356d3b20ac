package app.pridevex.vpncore.toofanXv2ray.activities;

/** The screen after a logout: starts the app again from the main screen, as the splash does. */
public class LoginActivity extends SplashActivity {
}
