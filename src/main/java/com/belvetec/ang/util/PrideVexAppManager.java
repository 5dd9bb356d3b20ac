/*
 * Lets the user pick which installed apps the VPN's app filter covers, and turn the filter and its
 * bypass mode on or off. onCreate wires the toolbar, two switches and two clickable status rows,
 * which all write through to the config and shared preferences. Each onResume starts a worker
 * thread that posts message 1 to show a spinning loading sheet, builds the app list adapter once
 * under a lock, then posts message 2 so the handler attaches the adapter and scroll listener and
 * hides the sheet. Ticking a row's checkbox or tapping its label changes that AppEntry's
 * selection, then saveSelection rebuilds selectedPackages from apps and stores it.
 */
package com.belvetec.ang.util;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.activities.OpenVPNClientBase;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppEntry;
import unnamed.AppUtils;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ViewIds;

public class PrideVexAppManager extends OpenVPNClientBase implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
    /**
     * Looked up on the worker thread in onResume and only given its adapter when message 2 reaches
     * the handler.
     */
    public ListView appList;
    /**
     * Visible only while the app filter is off; updateVpnStatus controls it.
     */
    public Button actionButton;
    public TextView vpnStatusText;
    public TextView routingStatusText;

    public TextView sectionLetterView;
    public BottomSheetBehavior bottomSheet;
    public ImageView loadingIcon;
    /**
     * Set at the end of initAdapter and read under the activity lock in onResume, so the app list
     * is loaded at most once per activity instance.
     */
    public boolean adapterReady = false;
    public ListAdapter adapter;
    /**
     * Filled by initAdapter; the adapter rows, the scroll listener and saveSelection all index
     * into or walk this same list.
     */
    public ArrayList<AppEntry> apps;
    /**
     * Points at this activity; every row's label uses it for clicks and every row's checkbox uses
     * it for checked changes.
     */
    public PrideVexAppManager clickListener;
    /**
     * Rebuilt from scratch on each saveSelection and handed to both the config and the
     * preferences.
     */
    public Set selectedPackages = new HashSet();

    /**
     * Puts a decoded status text on the filter row and shows the action button only while the
     * filter is disabled.
     */
    public final void updateVpnStatus(boolean enabled) {
        if (enabled) {
            TextView tvStatus =vpnStatusText;
            tvStatus.setText(StringDecoder.decode("", ""));
            actionButton.setVisibility(View.GONE);
            return;
        }
        TextView tvStatus = vpnStatusText;
        tvStatus.setText(StringDecoder.decode("", ""));
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Puts one of two decoded status texts on the bypass row; unlike updateVpnStatus it changes no
     * other view.
     */
    public final void updateRoutingStatus(boolean enabled) {
        if (enabled) {

            TextView tvStatus = routingStatusText;
            tvStatus.setText(StringDecoder.decode("", ""));
            return;
        }

        TextView tvStatus = routingStatusText;
        tvStatus.setText(StringDecoder.decode("", ""));
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on the main thread's looper and the worker thread can use it to reach the views.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 comes from the worker thread before loading starts and opens the
                // loading sheet.
                case 1:
                    showLoading();
                    break;
                // Message 2 comes after initAdapter has finished, so adapter and apps are set by
                // the time they are attached here.
                case 2:
                    appList.setAdapter(adapter);
                    appList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        // Stays false until the first scroll state change, so the letter bubble
                        // does not show while the list is laid out for the first time.
                        private boolean scrolling;

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                            // Shows the first letter of the top visible app, for example "M" for
                            // "Maps"; a null or one-character name gets a decoded fallback text
                            // instead.
                            if (scrolling) {
                                String name = apps.get(firstVisibleItem).getName();
                                if (name != null && name.length() > 1)
                                    sectionLetterView.setText(apps.get(firstVisibleItem).getName().substring(0, 1));
                                else
                                    sectionLetterView.setText(StringDecoder.decode("", ""));

                                sectionLetterView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // Any state change turns the bubble on; only reaching idle hides it
                            // again.
                            scrolling = true;
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                                sectionLetterView.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Closes the sheet that message 1 opened and stops the spinner.
                    hideLoading();
                    break;

            }
            super.handleMessage(msg);
        }


    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructed only for its side effects; the instance is not kept.
        new AppUtils(this);

        setContentView(LayoutIds.appManager);
        final SharedPreferences settings = PrideVexApplication.getDefaultPrefs();

        getWindow().setStatusBarColor(getConfig().getDefaultInt());
        final Toolbar toolbar = findViewById(ViewIds.toolbar);

        toolbar.setTitle(getResources().getString(StringIds.appManagerTitle));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getDefaultInt());
        toolbar.setNavigationIcon(getConfig().isNightMode() ? DrawableIds.navigationIconNight : DrawableIds.navigationIconDay);
        setSupportActionBar(toolbar);

        actionButton = findViewById(ViewIds.actionButton);
        vpnStatusText = findViewById(ViewIds.vpnStatusText);

        routingStatusText = findViewById(ViewIds.routingStatusText);
        final SwitchCompat vpnSwitch = findViewById(ViewIds.vpnSwitch);
        final SwitchCompat routingSwitch = findViewById(ViewIds.routingSwitch);

        sectionLetterView = findViewById(ViewIds.sectionLetter);

        View sheet = findViewById(ViewIds.bottomSheet);
        loadingIcon = findViewById(ViewIds.loadingIcon);
        bottomSheet = BottomSheetBehavior.from(sheet);
        // The sheet starts hidden and is only expanded by showLoading.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);//Hide
        findViewById(ViewIds.bottomSheetContent).setBackgroundColor(getConfig().getSizeColor());
        loadingIcon.setColorFilter(getConfig().getDefaultInt(), PorterDuff.Mode.SRC_IN);
        sectionLetterView.setBackgroundColor(getConfig().getDefaultInt());

        vpnStatusText.setTextColor(getConfig().getIconB());
        routingStatusText.setTextColor(getConfig().getIconB());
        // Clears the spinner and sheet before closing, the same steps as onBackPressed.
        toolbar.setNavigationOnClickListener(v -> {
            hideLoading();
            PrideVexAppManager.this.finish();});

        // Both switch listeners get the default preferences, so toggling a switch writes the new
        // state at once.
        vpnSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVpnSwitchChanged(settings, buttonView, isChecked));
        routingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onRoutingSwitchChanged(settings, buttonView, isChecked));

        // Switch states come from the config. This runs after the listeners are attached, so a
        // value that differs from the layout's default also goes through the change handlers and
        // writes the same value back.
        vpnSwitch.setChecked(getConfig().isAppFilterEnabled());
        routingSwitch.setChecked(getConfig().isAppFilterBypass());


        // Must be set before initAdapter builds rows, since getView gives this reference to every
        // label and checkbox.
        clickListener = PrideVexAppManager.this;

        // Tapping a status row flips the matching switch, so the whole row acts as the toggle.
        vpnStatusText.setOnClickListener(v -> onVpnRowClicked(vpnSwitch, settings, v));
        routingStatusText.setOnClickListener(v -> onRoutingRowClicked(routingSwitch, settings, v));
    }
    private void hideLoading() {
        // loadingIcon is checked for null, but bottomSheet is not, so this must run after onCreate
        // has set up the sheet.
        if (null != loadingIcon)
            loadingIcon.clearAnimation();

        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideLoading();
        finish();
    }
    /**
     * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TableLayout tableLayout;
        public ImageView iconView;
        public TextView label;
        public CheckBox checkBox;
    }

    private void showLoading() {
        final TextView loadingText= findViewById(ViewIds.loadingText);
        loadingText.setText(StringDecoder.decode("", ""));
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Turns the icon 0 to 360 degrees around its centre every 2000 ms and repeats without end
        // until hideLoading clears it.
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        loadingIcon.startAnimation(rotateAnimation);
    }
    /**
     * Resolves a uid to its package icon. It falls back to the default drawable when the uid maps
     * to no package or to several packages sharing the uid, and also when the lookup throws.
     */
    public Drawable getAppIcon(int uid) {
        PackageManager pm = getPackageManager();
        Drawable def = getResources().getDrawable(DrawableIds.defaultAppIcon);
        String[] packages = pm.getPackagesForUid(uid);
        // PM will return null if the uid is invalid, currently fail silently
        if (packages == null||packages.length != 1)return def;

        try {
            ApplicationInfo pkg = pm.getApplicationInfo(packages[0],0);
            return pm.getApplicationIcon(pkg);
        } catch (Exception e){
            return def;
        }
    }
    /*Checked change*/
    public final void onVpnSwitchChanged(@NonNull SharedPreferences settings, @NonNull CompoundButton buttonView, boolean isChecked) {
        // Updates the status row, the config flag and the stored preference in that order for each
        // switch change.
        updateVpnStatus(isChecked);
        getConfig().setAppFilterEnabled(isChecked);
        settings.edit().putBoolean(StringDecoder.decode("", ""), isChecked).apply();

    }
    public final void onRoutingSwitchChanged(@NonNull SharedPreferences settings, @NonNull CompoundButton buttonView, boolean isChecked) {
        updateRoutingStatus(isChecked);
        getConfig().setAppFilterBypass(isChecked);
        settings.edit().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
    }

    /**
     * Flips the switch and then sets the config, the status text and the preference directly.
     * setChecked also fires onVpnSwitchChanged whenever the state changes, so these values are
     * written by both paths.
     */
    public final void onVpnRowClicked(@NonNull SwitchCompat switchCompat, @NonNull SharedPreferences settings, @NonNull View v) {
        if (switchCompat.isChecked()) {
            switchCompat.setChecked(false);
            {
                getConfig().setAppFilterEnabled(false);
                updateVpnStatus(false);
            }
            settings.edit().putBoolean(StringDecoder.decode("", ""), false).apply();


        } else {
            switchCompat.setChecked(true);
            {
                getConfig().setAppFilterEnabled(true);
                updateVpnStatus(true);
            }
            settings.edit().putBoolean(StringDecoder.decode("", ""), true).apply();

        }
    }
    /**
     * Same toggle logic as onVpnRowClicked, but for the bypass switch, config flag and preference.
     */
    public final void onRoutingRowClicked(@NonNull SwitchCompat switchCompat, @NonNull SharedPreferences settings, @NonNull View v) {
        if (switchCompat.isChecked()) {
            switchCompat.setChecked(false);
            {
                getConfig().setAppFilterBypass(false);
                updateRoutingStatus(false);
            }
            settings.edit().putBoolean(StringDecoder.decode("", ""), false).apply();

        }
        else {
            switchCompat.setChecked(true);
            {
                getConfig().setAppFilterBypass(true);
                updateRoutingStatus(true);
            }
            settings.edit().putBoolean(StringDecoder.decode("",
                    ""), true).apply();
        }
    }
    public final void initAdapter() {
        // Reads installed apps together with their stored selection. This runs on the worker
        // thread from onResume.
        apps = AppEntry.loadApps(PrideVexAppManager.this, PrideVexApplication.getDefaultPrefs());
        LayoutInflater inflater =LayoutInflater.from(this);
        adapter = new ArrayAdapter<AppEntry>(this, LayoutIds.appListItem, ViewIds.appLabel, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // Inflates and caches views only for a new row; recycled rows reuse the holder
                // stored in their tag.
                if (convertView == null) {
                    convertView = inflater.inflate(LayoutIds.appListItem, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.tableLayout = convertView.findViewById(ViewIds.appRow);
                    viewHolder.iconView = convertView.findViewById(ViewIds.appIcon);
                    viewHolder.checkBox = convertView.findViewById(ViewIds.appCheckBox);
                    viewHolder.label = convertView.findViewById(ViewIds.appLabel);
                    viewHolder.label.setTextColor(getConfig().getIconB());
                    viewHolder.label.setOnClickListener(clickListener);
                    convertView.setTag(viewHolder);
                    viewHolder.checkBox.setOnCheckedChangeListener(clickListener);
                }
                else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                AppEntry appEntry = apps.get(position);

                // The icon is looked up again on every bind through getAppIcon, so scrolling
                // repeats package manager calls.
                viewHolder.iconView.setTag(appEntry.getUid());
                viewHolder.iconView.setImageDrawable(getAppIcon(appEntry.getUid()));

                viewHolder.label.setText(appEntry.getName());
                CheckBox checkBox = viewHolder.checkBox;
                // The tag has to be set before setChecked. If a recycled checkbox changes state,
                // onCheckedChanged then reads the entry being bound and stores that entry's own
                // value.
                checkBox.setTag(appEntry);
                checkBox.setChecked(appEntry.isSelected());
                // The label carries its checkbox so onClick can get from a tapped label to the
                // checkbox and then to the AppEntry.
                viewHolder.label.setTag(checkBox);
                // Rows for apps with an empty name are hidden rather than removed, so positions
                // still match indexes in apps.
                viewHolder.tableLayout.setVisibility(appEntry.getName().length() == 0d||appEntry.getName().isEmpty()?View.GONE:View.VISIBLE);
                return convertView;
            }
        };
        adapterReady = true;//To prevent loading adapter from occur more than once.
    }
    @Override
    public void onResume() {
        super.onResume();
        // The status texts are refreshed from the config on every resume, before the list reload
        // starts.
        updateVpnStatus(getConfig().isAppFilterEnabled());
        updateRoutingStatus(getConfig().isAppFilterBypass());
        // Loading the apps is kept off the main thread. The handler messages bracket it so the
        // sheet shows for the whole load.
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);//Show loading
                appList = findViewById(ViewIds.appList);
                // Locks on the activity so that two overlapping resumes cannot both run
                // initAdapter.
                synchronized (PrideVexAppManager.this) { // one thread loads the apps when resumes overlap
                    if (!adapterReady) {
                        initAdapter();
                    }
                }
                // Sent after the lock is released, even when the adapter already existed, so every
                // resume reattaches the list and hides the sheet.
                handler.sendEmptyMessage(2);
            }
        }.start();
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag is the AppEntry set in getView; a checkbox without one skips the update but
        // still saves.
        AppEntry state = (AppEntry) buttonView.getTag();
        if (state != null) {
            state.setSelected(isChecked);
        }
        saveSelection();
    }

    /**
     * Walks apps in list order. Each selected package is added to selectedPackages, and its name
     * plus a decoded separator is added to one string. For example, if the first and third of
     * three apps are selected, both stores get those two names in that order.
     */
    public final void saveSelection() {
        try {
            if (null != apps) {
                if (null != selectedPackages) {
                    selectedPackages.clear();
                }
                final SharedPreferences prefs = PrideVexApplication.getDefaultPrefs();

                SharedPreferences.Editor editor = prefs.edit();
                StringBuilder savedApps = new StringBuilder();

                for (AppEntry app : apps) {
                    if (app.isSelected()) {
                        savedApps.append(app.getPackageName()).append(StringDecoder.decode("", ""));
                        selectedPackages.add(app.getPackageName());
                    }
                }

                // The same set object is given to the config and to putStringSet, so later clears
                // in this method act on the instance they received.
                getConfig().setSavedSet(selectedPackages);
                editor.putString(StringDecoder.decode("", ""), savedApps.toString()).apply();
                editor.putStringSet(StringDecoder.decode("", ""), selectedPackages).apply();
            }
        } catch (Exception e) {
            // Any failure while saving is only logged, so the selection on screen can differ from
            // what was stored.
            addlogInfo(e.toString());
        }
    }


    @Override
    public void onClick(View v) {
        // Follows label tag to checkbox and checkbox tag to AppEntry, so it only works for the
        // labels set up in getView.
        CheckBox cb = (CheckBox) v.getTag();
        AppEntry appEntry = (AppEntry) cb.getTag();
        if (appEntry != null) {
            appEntry.setSelected(!appEntry.isSelected());/* Toggle the selection state of the app*/
            // Updating the checkbox also fires onCheckedChanged when the state changes, which
            // saves again with the same selection.
            cb.setChecked(appEntry.isSelected());
        }
        saveSelection();
    }

}
