/*
 * Builds the per-app list from the package manager and the saved selection. loadApps makes one
 * entry per installed app, marks it selected when its package name is in the saved set, and sorts
 * the entries by label. selected is the only mutable field and changes through setSelected.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/** One installed app in the per-app routing list, with whether the user selected it. */
public class AppEntry {
    public final String name;
    public final String packageName;
    public final int uid;
    public boolean selected;

    public AppEntry(String name, String packageName, int uid, boolean selected) {
        this.name = name;
        this.packageName = packageName;
        this.uid = uid;
        this.selected = selected;
    }

    public static ArrayList<AppEntry> loadApps(Context context, SharedPreferences prefs) {
        // A missing set means nothing is selected. The set SharedPreferences returns must not be
        // modified, and this code only reads it.
        Set<String> saved = prefs.getStringSet(StringConstants.KEY_SAVED_SET, Collections.emptySet());
        PackageManager pm = context.getPackageManager();
        ArrayList<AppEntry> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            apps.add(new AppEntry(String.valueOf(pm.getApplicationLabel(info)), info.packageName, info.uid,
                    saved.contains(info.packageName)));
        }
        // The sort ignores case, so "alpha" and "Beta" sort in that order. Equal labels keep the
        // package manager's order, since List.sort is stable.
        apps.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return apps;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
