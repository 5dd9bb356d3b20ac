/*
 * Opens the main screen and finishes at once, so the splash leaves the back stack and Back from
 * the main screen does not return to it.
 */
package app.pridevex.vpncore.toofanXv2ray.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The splash screen: hands on to the main screen. */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, OpenVPNClient.class));
        finish();
    }
}
