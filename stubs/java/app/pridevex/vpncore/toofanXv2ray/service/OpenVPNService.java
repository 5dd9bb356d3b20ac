// Stand-in for OpenVPNService, the service of the OpenVPN engine (a separate native program).
// It accepts the connect/stop/reload intents: reload adds the named profile to its list; no tunnel is made.
package app.pridevex.vpncore.toofanXv2ray.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Keeps its profile list and byte counters in static fields shared with callers; a reload intent
 * adds its profile only when no listed profile has exactly that name, and nothing here updates the
 * counters.
 */
public class OpenVPNService extends Service {
    public static final String ACTION_CONNECT = "connect";
    public static final String ACTION_RELOAD = "reload";
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_GUI_VERSION = "gui_version";
    public static final String EXTRA_CONTENT = "content";
    public static final ProfileList profiles = new ProfileList();
    public static final ConnectionStats stats = new ConnectionStats();

    public static class Profile {
        public final String name;

        public Profile(String name) {
            this.name = name;
        }
    }

    public static class ProfileList extends ArrayList<Profile> {
        public Profile findProfile(String name) {
            for (Profile profile : this) {
                if (profile.name.equals(name)) {
                    return profile;
                }
            }
            return null;
        }
    }

    public static class ConnectionStats {
        public long bytesIn;
        public long bytesOut;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String name = intent.getStringExtra(EXTRA_PROFILE);
        if (ACTION_RELOAD.equals(intent.getAction()) && profiles.findProfile(name) == null) {
            profiles.add(new Profile(name));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
