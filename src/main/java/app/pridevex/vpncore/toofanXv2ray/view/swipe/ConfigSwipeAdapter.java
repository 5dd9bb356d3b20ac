/*
 * Shows a list of configuration entries, each a Pair of a Long id and a JSON string, in a
 * draggable RecyclerView, and lets the user add, edit, delete, share, import and search them.
 * allItems keeps the full list and visibleItems holds what is shown. Every change serializes the
 * shown list with exportConfigsJson, changes the JSONArray, renumbers ids from 0 in array order,
 * refills allItems and calls setItemList then notifyDataSetChanged. ConfigViewHolder binds one
 * card and opens its popup menu; edits go through one of three dialogs whose save callback merges
 * fields back into the array. The mode field picks which dialogs, labels, icons and highlight rule
 * apply, and SelectionListener must be set before a card is clicked or any rebuild runs.
 */
package app.pridevex.vpncore.toofanXv2ray.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;

import com.woxthebox.draglistview.DragItemAdapter;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;
import unnamed.ServerConfigDialog;
import unnamed.ConfigDialog;
import unnamed.AnimIds;
import unnamed.StringConstants;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.VpnSettings;
import unnamed.DetailDialog;
import unnamed.DrawableIds;
import unnamed.ViewIds;

/**
 * Adapter for the DragItemAdapter list; the constant keys such as KEY_EDIT_LOCKED and
 * KEY_CONFIG_POSITION come from the implemented StringConstants interface.
 */
public class ConfigSwipeAdapter extends DragItemAdapter implements StringConstants {
    /**
     * Set by filter: true for a non-empty query, false for an empty one. While it is true,
     * bindHolder hides each card's actionContainer.
     */
    public boolean isFiltering = false;

    public final Context context;
    /**
     * Shared preferences from the application class; bindHolder, showItemMenu and
     * findSelectedIndex read flags and the stored selection from here.
     */
    public final SharedPreferences prefs;
    /**
     * One editor kept for the adapter's lifetime; resetSelectionPrefs writes through it and calls
     * apply after each put.
     */
    public final SharedPreferences.Editor prefsEditor;

    public final VpnSettings settings;
    /**
     * Unfiltered copy of all entries; filter draws matches from it, and every rebuild clears and
     * refills it from the new list.
     */
    public final ArrayList allItems;
    /**
     * The very list object passed to the constructor, not a copy, so filter's clear and addAll
     * also change the caller's list.
     */
    public final ArrayList visibleItems;
    /**
     * Chooses behaviour: 0 uses ConfigDialog, expiry display and the KEY_CONFIG_POSITION
     * highlight; 1 uses type labels and findSelectedIndex; any other value follows the non-zero
     * branches but is never highlighted.
     */
    public final int mode;
    /**
     * Null until setListener is called; card clicks and every rebuild call it directly.
     */
    public SelectionListener listener;
    /**
     * Layout resource inflated for each card in onCreateViewHolder.
     */
    public final int layoutRes;
    public final int handleResId;
    /**
     * Always false here; it is passed with handleResId to each holder's DragItemAdapter.ViewHolder
     * constructor.
     */
    public final boolean dragOnLongPress;

    /**
     * Copies dataset into allItems, keeps the same list as visibleItems and hands it to
     * setItemList, so the first shown list and the caller's list are one object.
     */
    public ConfigSwipeAdapter(Context context, ArrayList dataset, int layoutRes, int handleResId, int mode) {
        this.context = context;
        prefs = PrideVexApplication.getPrefs();
        prefsEditor = prefs.edit();
        settings = VpnSettings.getInstance(context);
        this.allItems = new ArrayList();
        this.mode = mode;
        this.layoutRes = layoutRes;
        this.handleResId = handleResId;
        this.dragOnLongPress = false;
        this.visibleItems = dataset;
        allItems.addAll(dataset);
        setItemList(dataset);
    }

    @Override
    public long getUniqueItemId(int i) {
        // The drag library's stable id is the Long stored first in each Pair; rebuilds in this
        // class assign 0 to n-1 in array order, so ids match positions right after a rebuild.
        return (Long) ((Pair) mItemList.get(i)).first;
    }

    public void resetItems() {
        // Empties the adapter's current list in place; every caller follows with setItemList and
        // notifyDataSetChanged so the RecyclerView never keeps showing cleared rows.
        mItemList.clear();
    }

    /**
     * Inner, not static, so it reads the adapter's settings, prefs, mode, listener and list
     * directly.
     */
    public class ConfigViewHolder extends DragItemAdapter.ViewHolder {
        public LinearLayout cardLayout;
        public RelativeLayout accentBar;
        public TextView titleText;
        public TextView expiryText;
        public TextView statusText;
        public TextView remarkText;
        public ImageView iconView;
        public RelativeLayout actionContainer;

        /**
         * Looks up the card views once and applies theme colours and fixed dp text sizes;
         * per-entry text, visibility and backgrounds are set later in bindHolder.
         */
        public ConfigViewHolder(View itemView) {
            super(itemView, handleResId, dragOnLongPress);
            cardLayout = itemView.findViewById(ViewIds.cardLayout);
            accentBar = itemView.findViewById(ViewIds.accentBar);
            titleText = itemView.findViewById(ViewIds.titleText);
            expiryText = itemView.findViewById(ViewIds.expiryText);
            statusText = itemView.findViewById(ViewIds.statusText);
            remarkText = itemView.findViewById(ViewIds.remarkText);
            iconView = itemView.findViewById(ViewIds.iconView);
            actionContainer = itemView.findViewById(ViewIds.actionContainer);
            titleText.setTextColor(settings.getTextColor());
            // Status text is black in night mode and white otherwise.
            statusText.setTextColor(settings.isNightMode() ? Color.BLACK : Color.WHITE);
            remarkText.setTextColor(settings.getAccentColor());
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            // Every card gets the menu click handler, but bindHolder hides the button unless the
            // entry has a StringDecoder key and KEY_MENU_ENABLED is true.
            itemView.findViewById(ViewIds.menuButton).setOnClickListener(this::showItemMenu);
        }

        @Override
        public void onItemClicked(View view) {
            // Passes the entry's remark to onItemAction. When the holder is unbound,
            // getBindingAdapterPosition gives -1, the list lookup throws, and getRemark returns
            // null, so the listener must accept null.
            listener.onItemAction(getRemark(getBindingAdapterPosition()));
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long press so no other long-click handling runs.
            return true;
        }

        /**
         * Writes the server dialog's result into the entry at configIndex and rebuilds the list.
         * Each key in the chosen field list is first removed. Then, for i from 0 up to
         * mergeData.length(), the value of fields[i] is copied from mergeData under the same name.
         * Example: if mergeData has 3 keys, fields[0] to fields[2] are written back and the rest
         * stay removed. So mergeData must hold those first keys, or getString throws and the
         * message is shown.
         */
        public final void applyServerDialogResult(JSONArray configArray, int configIndex, ArrayList itemList, JSONObject mergeData) {
            try {
                allItems.clear();
                resetItems();

                // Field list for entries whose flag read below is false.
                String[] fields = {
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                };

                // The flagged variant of the entry uses a different field set
                if (configArray.getJSONObject(configIndex).getBoolean(StringDecoder.decode("", ""))) {
                    // Entries with the flag set use this longer list instead, so the same
                    // mergeData maps onto a different set of keys.
                    fields = new String[]{
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    };
                }

                // Remove old fields
                for (String field : fields) {
                    // Removing every listed key first means a field the dialog no longer returns
                    // cannot keep its old value.
                    configArray.getJSONObject(configIndex).remove(field);
                }
                // Insert updated fields
                for (int i = 0; i < mergeData.length(); i++) {
                    // Copying is positional: fields[i] is both the key read from mergeData and the
                    // key written, so the order of the list decides which fields are covered.
                    configArray.getJSONObject(configIndex).put(fields[i], mergeData.getString(fields[i]));
                }
                // Rebuild item list
                for (int i = 0; i < configArray.length(); i++) {
                    // Ids are reassigned from 0 in array order, so every entry's id equals its new
                    // index; itemList starts empty because the editing method passes a fresh list.
                    itemList.add(new Pair(Long.valueOf(i), configArray.getJSONObject(i).toString()));
                }

                // Refresh adapter
                allItems.addAll(itemList);
                setItemList(itemList);
                notifyDataSetChanged();

                // Reports the edited index as the selection; the list has the same length, so
                // configIndex still points to the edited entry.
                listener.onItemSelected(configIndex);
            } catch (JSONException e) {
                // Only JSONException is caught here; its message is shown through
                // AppUtils.showMessage.
                AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same remove, copy, renumber and select steps as applyServerDialogResult, with the field
         * lists used for DetailDialog results.
         */
        public final void applyDetailDialogResult(JSONArray configArray, int configIndex, ArrayList itemList, JSONObject mergeData) {
            try {
                // Clear old data
                allItems.clear();
                resetItems();

                String[] fields = {
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                };

                // The flagged variant of the entry uses a different field set
                if (configArray.getJSONObject(configIndex).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    };
                }

                // Remove old fields
                for (String field : fields) {
                    configArray.getJSONObject(configIndex).remove(field);
                }

                // Insert updated fields
                for (int i = 0; i < mergeData.length(); i++) {
                    configArray.getJSONObject(configIndex).put(fields[i], mergeData.getString(fields[i]));
                }

                // Rebuild item list
                for (int i = 0; i < configArray.length(); i++) {
                    itemList.add(new Pair(Long.valueOf(i), configArray.getJSONObject(i).toString()));
                }

                // Refresh adapter UI
                allItems.addAll(itemList);
                setItemList(itemList);
                notifyDataSetChanged();

                // Notify selected item after update
                listener.onItemSelected(configIndex);

            } catch (JSONException e) {
                AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same remove, copy, renumber and select steps as applyServerDialogResult, with the field
         * lists used for ConfigDialog results in mode 0.
         */
        public final void applyConfigDialogResult(JSONArray configArray, int configIndex, ArrayList itemList, JSONObject mergeData) {
            try {
                // Clear old data
                allItems.clear();
                resetItems();

                String[] fields = {
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                };

                // The flagged variant of the entry uses a different field set
                if (configArray.getJSONObject(configIndex).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    };
                }

                // Remove old fields
                for (String field : fields) {
                    configArray.getJSONObject(configIndex).remove(field);
                }

                // Insert updated values
                for (int i = 0; i < mergeData.length(); i++) {
                    configArray.getJSONObject(configIndex).put(fields[i], mergeData.getString(fields[i]));
                }

                // Rebuild full list
                for (int i = 0; i < configArray.length(); i++) {
                    itemList.add(new Pair(Long.valueOf(i), configArray.getJSONObject(i).toString()));
                }

                // Refresh adapter
                allItems.addAll(itemList);
                setItemList(itemList);
                notifyDataSetChanged();

                // Notify selection update
                listener.onItemSelected(configIndex);

            } catch (JSONException e) {
                AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Handles the popup choices added by showItemMenu: id 0 edits, 1 deletes, 2 shares.
         * itemConfig and itemsArray come from a fresh exportConfigsJson snapshot, so changing
         * itemConfig here does not change the adapter's list. Always returns true, marking the
         * click as handled.
         */
        public final boolean onMenuItemSelected(JSONObject itemConfig, JSONArray itemsArray, int itemIndex, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case 0: // Edit
                    try {
                        // Edit needs a StringDecoder key. Mode 0 opens ConfigDialog. Otherwise an
                        // int type of 3, 4 or 5 (0 when missing) opens DetailDialog and any other
                        // type opens ServerConfigDialog, each only if one more key is present.
                        // Exceptions in this branch are swallowed without a message.
                        if (itemConfig.has(StringDecoder.decode("", ""))) {
                            if (mode == 0) {
                                if (itemConfig.has(StringDecoder.decode("", ""))) {
                                    editWithConfigDialog();
                                }
                            } else {
                                int configType = itemConfig.optInt(StringDecoder.decode("", ""), 0);
                                if (configType == 3 || configType == 4 ||
                                        configType == 5) {
                                    if (itemConfig.has(StringDecoder.decode("", ""))) {
                                        editWithDetailDialog();
                                    }
                                } else if (itemConfig.has(StringDecoder.decode("", ""))) {
                                    editWithServerDialog();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1: // Delete
                    try {
                        // Copies every entry except itemIndex, then renumbers. Example: deleting
                        // index 1 of 4 entries leaves the old entries 0, 2 and 3 with ids 0, 1 and
                        // 2.
                        JSONArray updatedArray = new JSONArray();
                        for (int i = 0; i < itemsArray.length(); i++) {
                            if (i != itemIndex) {
                                updatedArray.put(itemsArray.getJSONObject(i));
                            }
                        }
                        ArrayList newList = new ArrayList();
                        allItems.clear();
                        resetItems();
                        for (int i = 0; i < updatedArray.length(); i++) {
                            newList.add(new Pair(Long.valueOf(i),
                                    updatedArray.getJSONObject(i).toString()));
                        }
                        allItems.addAll(newList);
                        setItemList(newList);
                        notifyDataSetChanged();
                        // Selection moves to index 0 after a delete, even when the deleted entry
                        // was elsewhere.
                        listener.onItemSelected(0);
                    } catch (Exception e) {
                        AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
                    }
                    break;
                case 2: // Share
                    // Share runs only when the entry has a StringDecoder key; otherwise the menu
                    // closes with no effect.
                    if (itemConfig.has(StringDecoder.decode("", ""))) {
                        try {
                            // Makes a string field end with a fixed suffix: if it already does,
                            // the value is stored unchanged under a second key; otherwise the
                            // suffix is appended first.
                            if (itemConfig.getString(StringDecoder.decode("", ""))
                                    .endsWith(StringDecoder.decode("", "")) == true) {
                                itemConfig.put(StringDecoder.decode("", ""), itemConfig
                                        .getString(StringDecoder.decode("", "")));
                            } else {
                                itemConfig.put(StringDecoder.decode("", ""), itemConfig
                                        .getString(StringDecoder.decode("", "")) +
                                        StringDecoder.decode("", ""));
                            }
                            // Sets a boolean key to false on the shared copy only, before it is
                            // serialized.
                            itemConfig.put(StringDecoder.decode("", ""), false);
                            // The JSON is encrypted with AppUtils2.encryptWithKey and given a
                            // fixed prefix; importFromClipboard checks that prefix and strips it
                            // before decrypting.
                            AppUtils2.copyToClipboard(context, StringDecoder.decode(
                                    "",
                                    "") + AppUtils2.encryptWithKey(itemConfig.toString()));
                            AppUtils.showMessage(StringDecoder.decode("", ""), StringDecoder
                                    .decode("", ""));
                        } catch (Exception e) {
                            AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
                        }
                    }
                    break;
            }
            return true;
        }

        /**
         * Builds the card's menu from a fresh snapshot of the shown list. If the entry has a
         * StringDecoder key, edit is added only when the entry's flag is true and KEY_EDIT_LOCKED
         * is false, delete only when not locked, and share always. An entry without that key gets
         * no items, though the popup is still shown.
         */
        public final void showItemMenu(View view) {
            PopupMenu popupMenu = new PopupMenu(context, view);
            try {
                JSONArray itemsArray = new JSONArray(exportConfigsJson());
                int selectedIndex = getBindingAdapterPosition();
                // Guards against -1 from an unbound holder and against a position past the
                // snapshot; either case shows a message instead of a menu.
                if (selectedIndex >= 0 && selectedIndex < itemsArray.length()) {
                    JSONObject itemConfig = itemsArray.getJSONObject(selectedIndex);
                    if (itemConfig.has(StringDecoder.decode("", ""))) {
                        boolean menuLocked =
                                prefs.getBoolean(KEY_EDIT_LOCKED, false);
                        if (itemConfig.getBoolean(StringDecoder.decode("", "")) && !menuLocked)
                            popupMenu.getMenu().add(0, 0, 0,
                                    StringDecoder.decode("", ""));
                        if (!menuLocked)
                            popupMenu.getMenu().add(1, 1, 1,
                                    StringDecoder.decode("", ""));
                        popupMenu.getMenu().add(2, 2, 2,
                                StringDecoder.decode("", ""));
                    }
                    // The listener captures this snapshot and index, so the chosen action works on
                    // the list as it was when the menu opened.
                    popupMenu.setOnMenuItemClickListener(item -> onMenuItemSelected(itemConfig, itemsArray, selectedIndex, item));
                    popupMenu.show();
                } else {
                    AppUtils.showMessage(StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    );
                }
            } catch (Exception e) {
                AppUtils.showMessage(StringDecoder.decode("", ""),
                        StringDecoder.decode(
                        "",
                        ""
                        ));
            }
        }

        /**
         * Opens ServerConfigDialog for the bound entry. The form is filled from the entry only
         * when its StringDecoder flag is true. The save callback captures this snapshot, the index
         * and an empty list, so saving rebuilds from the list as it stood when the dialog opened.
         */
        public final void editWithServerDialog() {
            int selectedIndex = getBindingAdapterPosition();
            ServerConfigDialog modal = new ServerConfigDialog(context);
            try {
                JSONArray itemsArray = new JSONArray(exportConfigsJson());
                ArrayList newList = new ArrayList();
                if (itemsArray.getJSONObject(selectedIndex)
                        .getBoolean(StringDecoder.decode("", ""))) {
                    modal.restoreFrom(itemsArray.getJSONObject(selectedIndex));
                }
                modal.bindButtons(object -> applyServerDialogResult(itemsArray, selectedIndex, newList, object));
                modal.showDialog();
            } catch (JSONException e) {
                AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same steps as editWithServerDialog, but with DetailDialog, filled through prepareEdit
         * and saved through setOnSaveListener into applyDetailDialogResult.
         */
        public final void editWithDetailDialog() {
            int selectedIndex = getBindingAdapterPosition();
            DetailDialog modal = new DetailDialog(context);
            try {
                JSONArray itemsArray = new JSONArray(exportConfigsJson());
                ArrayList newList = new ArrayList();
                if (itemsArray.getJSONObject(selectedIndex)
                        .getBoolean(StringDecoder.decode("", ""))) {
                    modal.prepareEdit(itemsArray.getJSONObject(selectedIndex));
                }
                modal.setOnSaveListener(object -> applyDetailDialogResult(itemsArray, selectedIndex, newList, object));
                modal.show();
            } catch (JSONException e) {
                AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same steps as editWithServerDialog, but with ConfigDialog, filled through loadFromJson
         * and saved into applyConfigDialogResult.
         */
        public final void editWithConfigDialog() {
            int selectedIndex = getBindingAdapterPosition();
            ConfigDialog modal = new ConfigDialog(context);
            try {
                JSONArray itemsArray = new JSONArray(exportConfigsJson());
                ArrayList newList = new ArrayList();
                if (itemsArray.getJSONObject(selectedIndex)
                        .getBoolean(StringDecoder.decode("", ""))) {
                    modal.loadFromJson(itemsArray.getJSONObject(selectedIndex));
                }
                modal.bindButtons(object -> applyConfigDialogResult(itemsArray, selectedIndex, newList, object));
                modal.showDialog();
            } catch (JSONException e) {
                AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }
    }

    @Override
    public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates layoutRes without attaching it, so the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ConfigViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ConfigViewHolder.
        bindHolder((ConfigViewHolder) holder, position);
    }

    /**
     * Runs DragItemAdapter's own binding first, then fills the card from the entry's JSON. Any
     * exception, such as a missing required key or a missing asset file, is caught, and its
     * message is written into the title so the failure shows on the card.
     */
    public void bindHolder(ConfigViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        try {
            JSONObject config = new JSONObject((String) ((Pair) mItemList.get(position)).second);
            // The menu button shows only when the entry has a StringDecoder key and the
            // KEY_MENU_ENABLED preference is true.
            if (config.has(StringDecoder.decode("", "")) &&
                    prefs.getBoolean(KEY_MENU_ENABLED, false)) {
                holder.itemView.findViewById(ViewIds.menuButton).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(ViewIds.menuButton).setVisibility(View.GONE);
            }
            holder.titleText.setText(config.getString(StringDecoder.decode("", "")));
            // The tag holds the whole Pair, so view-based code can read the id and JSON without
            // going through the position.
            holder.itemView.setTag(mItemList.get(position));
            InputStream imageStream;
            if (mode == 0) {
                holder.accentBar
                        .setBackgroundTintList(ColorStateList.valueOf(settings.getAccentColor()));
                // The remark line is shown only for a present, non-empty value; otherwise it is
                // GONE so it takes no space.
                if (config.has(StringDecoder.decode("", "")) &&
                        !config.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.remarkText
                            .setText(config.getString(StringDecoder.decode("", "")));
                    holder.remarkText.setVisibility(View.VISIBLE);
                } else {
                    holder.remarkText.setVisibility(View.GONE);
                }
                // Entries with an expiry field get expiry handling. An expired entry gets red,
                // fixed texts, a fixed tint colour and a blinking card. Otherwise any blink is
                // cancelled, the status and formatted expiry are shown, and the animation is
                // cleared so a recycled card stops blinking.
                if (config.has(StringDecoder.decode("", ""))) {
                    Animation blinkAnimation = AnimationUtils.loadAnimation(
                            context.getApplicationContext(), AnimIds.blink);
                    String expirationText = getExpiryText(config);
                    // An empty result from getExpiryText, when the timestamp is 0, hides the
                    // expiry line.
                    holder.expiryText.setVisibility(
                            expirationText.isEmpty() ? View.GONE : View.VISIBLE);
                    if (isExpired(config)) {
                        holder.expiryText.setTextColor(Color.RED);
                        holder.statusText
                                .setText(StringDecoder.decode("", ""));
                        holder.expiryText
                                .setText(StringDecoder.decode("", ""));
                        holder.accentBar.setBackgroundTintList(
                                ColorStateList.valueOf(Color.parseColor(
                                        StringDecoder.decode("",
                                                ""))));
                        holder.cardLayout.startAnimation(blinkAnimation);
                    } else {
                        blinkAnimation.cancel();
                        holder.expiryText.setTextColor(Color.parseColor(
                                settings.isNightMode() ? StringDecoder.decode(
                                        "",
                                        "") : StringDecoder.decode(
                                        "",
                                        "")));
                        holder.statusText.setText(getStatusText(config));
                        holder.expiryText.setText(expirationText);
                        holder.cardLayout.clearAnimation();
                    }
                } else {
                    holder.statusText.setText(getStatusText(config));
                    holder.expiryText.setVisibility(View.GONE);
                }
                // The icon is an asset whose path is a fixed prefix, a string field of the entry
                // and a fixed suffix; a missing file makes open throw and the card shows the error
                // text.
                imageStream = context.getAssets().open(StringDecoder.decode("",
                        "") + config.getString(StringDecoder.decode("", "")) +
                        StringDecoder.decode("", ""));
            } else {
                // Non-zero modes show a label derived from the entry's int type in place of the
                // status text.
                holder.statusText.setText(getTypeLabel(config));
                if (config.has(StringDecoder.decode("", "")) &&
                        !config.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.remarkText
                            .setText(config.getString(StringDecoder.decode("", "")));
                    holder.remarkText.setVisibility(View.VISIBLE);
                } else {
                    holder.remarkText.setVisibility(View.GONE);
                }
                imageStream = context.getAssets().open(StringDecoder.decode("",
                        "") + config.getString(StringDecoder.decode("", "")) +
                        StringDecoder.decode("", ""));
                // All three theme branches make the accent bar visible; only the last also tints
                // it with the accent colour.
                if (settings.getThemeMode().equals(StringDecoder.decode("", ""))) {
                    holder.accentBar.setVisibility(View.VISIBLE);
                } else if (settings.getThemeMode()
                        .equals(StringDecoder.decode("", ""))) {
                    holder.accentBar.setVisibility(View.VISIBLE);
                } else {
                    holder.accentBar.setVisibility(View.VISIBLE);
                    holder.accentBar.setBackgroundTintList(ColorStateList
                            .valueOf(settings.getAccentColor()));
                }
            }
            // Cards in a filtered view hide their action container.
            holder.actionContainer.setVisibility(isFiltering ? View.GONE : View.VISIBLE);
            // Highlight the selected card
            if ((Long) ((Pair) mItemList.get(position)).first == prefs.getInt(KEY_CONFIG_POSITION, 0) && mode == 0) {
                holder.cardLayout.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false)
                        ? DrawableIds.cardNormal : DrawableIds.cardSelected);
            } else if ((Long) ((Pair) mItemList.get(position)).first == findSelectedIndex() && mode == 1) {
                holder.cardLayout.setBackgroundResource(DrawableIds.cardSelected);
            } else {
                holder.cardLayout.setBackgroundResource(DrawableIds.cardNormal);
            }
            // The drawable is decoded from the asset stream before the stream is closed.
            holder.iconView.setImageDrawable(Drawable.createFromStream(imageStream, null));
            imageStream.close();
        } catch (Exception e) {
            holder.titleText.setText(e.getMessage());
        }
    }

    /**
     * Rebuilds the shown list from allItems. An empty query restores every entry and clears
     * isFiltering. Otherwise an entry stays when any of three text fields contains the query,
     * compared lowercase in the default locale; for example the query "De" matches a field
     * containing "node". The first field is required, so an entry without it throws and the filter
     * stops with a message; the other two count as "" when missing.
     */
    public void filter(String query) {
        try {
            String searchQuery = query.toLowerCase(Locale.getDefault());
            visibleItems.clear();
            resetItems();
            if (searchQuery.isEmpty()) {
                isFiltering = false;
                visibleItems.addAll(allItems);
            } else {
                isFiltering = true;
                String primaryText;
                String secondaryText;
                String tertiaryText;
                for (Pair item : (ArrayList<Pair>) allItems) {
                    primaryText = new JSONObject((String) item.second)
                            .getString(StringDecoder.decode("", ""));
                    secondaryText = new JSONObject((String) item.second).has(StringDecoder.decode(
                            "",
                            "")) ? new JSONObject((String) item.second)
                            .getString(StringDecoder.decode("", "")) : "";
                    tertiaryText = new JSONObject((String) item.second).has(StringDecoder
                            .decode("", "")) ? new JSONObject((String) item.second)
                            .getString(StringDecoder.decode("", "")) : "";
                    if (primaryText.toLowerCase(Locale.getDefault()).contains(searchQuery) ||
                            tertiaryText.toLowerCase(Locale.getDefault()).contains(searchQuery) ||
                            secondaryText.toLowerCase(Locale.getDefault()).contains(searchQuery)) {
                        visibleItems.add(item);
                    }
                }
            }
            // visibleItems, mItemList and the caller's list may be the same object, which is why
            // it is refilled before setItemList.
            setItemList(visibleItems);
            notifyDataSetChanged();
        } catch (Exception e) {
            AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Returns the remark string of the entry at position in the shown list, or null for a missing
     * key, a bad index or unparsable JSON.
     */
    public String getRemark(int position) {
        try {
            return new JSONObject((String) ((Pair) mItemList.get(position)).second)
                    .getString(StringDecoder.decode("", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds the index, within the networks list stored under KEY_NETWORKS, of the entry whose id
     * matches settings.getSelectedNetwork() ignoring case; the first match wins. Returns 0 when
     * the selected id is null or empty, when nothing matches, or when the stored JSON cannot be
     * parsed, so 0 also stands for "not found".
     */
    public int findSelectedIndex() {
        try {
            JSONArray jsonArray = new JSONArray(
                    prefs.getString(KEY_NETWORKS,
                            StringDecoder.decode("",
                                    "")));
            String selectedId = settings.getSelectedNetwork();
            if (selectedId != null && !selectedId.isEmpty()) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id =
                            jsonArray.getJSONObject(i).optString(StringDecoder.decode("", ""), "");
                    if (id.equalsIgnoreCase(selectedId)) {
                        return i;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0; // Default to 0 if not found
    }

    /**
     * Reads the expiry field, splits it on a separator and parses the first part as epoch
     * milliseconds. Example: a first part of 0 is never expired. Any parse error or a missing
     * field also gives false, so bad data never marks a card expired.
     */
    private boolean isExpired(JSONObject config) {
        try {
            if (config.has(StringDecoder.decode("", ""))) {
                long expiryTimestamp =
                        Long.parseLong(config.getString(StringDecoder.decode("", ""))
                        .split(StringDecoder.decode("", ""))[0]);
                return expiryTimestamp > 0 && isTimeReached(expiryTimestamp);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Zero means no limit; otherwise the entry is expired once the current epoch milliseconds
     * reach targetTime, including the exact moment.
     */
    private boolean isTimeReached(long targetTime) {
        if (targetTime == 0) {
            return false;
        }
        Date currentDate = Calendar.getInstance().getTime();
        return currentDate.getTime() >= targetTime;
    }

    /**
     * Maps the entry's int type to a label: 1, 2 and 6 each have their own. Because 2 is already
     * handled, the fourth branch catches every other value except 3, and only 3 reaches the last
     * label. Example: 4 gets the fourth label. A missing or non-int key throws, and bindHolder
     * shows the message in the title.
     */
    private String getTypeLabel(JSONObject config) throws JSONException {
        if (config.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        } else if (config.getInt(StringDecoder.decode("",
                "")) == 2) {
            return StringDecoder.decode("", "");
        } else if (config.getInt(StringDecoder.decode("",
                "")) == 6) {
            return StringDecoder.decode("", "");
        } else if (config.getInt(StringDecoder.decode("",
                "")) != 2 && config.getInt(StringDecoder.decode(
                "",
                "")) != 3) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Maps the int status 0, 1 and 2 to their own texts; every other value, negative ones
     * included, gets the last text.
     */
    private String getStatusText(JSONObject config) throws JSONException {
        if (config.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        } else if (config.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        } else if (config.getInt(StringDecoder.decode("",
                "")) == 2) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Splits the expiry field into a millisecond timestamp and a unit that is appended to the
     * result, so the field needs at least two parts or the index lookup throws. Days left use
     * whole-day integer division, which truncates toward zero. Example: 36 hours ahead gives 1,
     * and 12 hours past gives 0. Returns "" when the field is missing or the timestamp is 0.
     */
    public final String getExpiryText(JSONObject config) throws JSONException {
        if (config.has(StringDecoder.decode("", ""))) {
            String[] parts =
                    config.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""));
            long expiryDate = Long.parseLong(parts[0]);
            String unit = config.getString(
                    StringDecoder.decode("",
                            "")).split(StringDecoder.decode("",
                    ""))[1];
            if (expiryDate != 0) {
                Calendar calendar = Calendar.getInstance();
                long currentTime = calendar.getTimeInMillis();
                calendar.setTimeInMillis(currentTime + (long) (1000 * 60 * 60 * 24));
                DateFormat dateFormat = DateFormat.getDateInstance();
                long daysLeft = (expiryDate - currentTime) / 1000 / 60 / 60 / 24;
                String formattedMessage = String.format(
                        StringDecoder.decode("", "")
                                , daysLeft, dateFormat.format(expiryDate));
                // One of two format strings is chosen by checking whether the first one's output
                // starts with a fixed prefix; both get the same day count and formatted date.
                if (formattedMessage.startsWith(StringDecoder.decode("", ""))) {
                    String formattedMessage1 = String.format(
                            StringDecoder.decode("", "")
                                    , daysLeft, dateFormat.format(expiryDate));
                    return formattedMessage1 + unit;
                } else {
                    String formattedMessage2 = String.format(
                            StringDecoder.decode("", "")
                            , daysLeft, dateFormat.format(expiryDate));
                    return formattedMessage2 + unit;
                }
            }
        }
        return "";
    }

    /**
     * Serializes the adapter's current list, which while filtering holds only matching entries, so
     * every edit, delete, add or import that starts from this result rebuilds from that subset. On
     * failure it shows the message and returns null.
     */
    public String exportConfigsJson() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Pair entry : (List<Pair>) getItemList()) {
                jsonArray.put(new JSONObject((String) entry.second));
            }
            return jsonArray.toString();
        } catch (Exception e) {
            AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * Opens a blank ServerConfigDialog (initViews) whose save appends a new entry; each add method
     * uses its own dialog's blank setup call before binding the callback.
     */
    public void addWithServerDialog() {
        ArrayList newList = new ArrayList();
        ServerConfigDialog modal = new ServerConfigDialog(context);
        modal.initViews();
        modal.bindButtons(config -> appendFromServerDialog(newList, config));
        modal.showDialog();
    }

    public void addWithDetailDialog() {
        ArrayList newList = new ArrayList();
        DetailDialog modal = new DetailDialog(context);
        modal.prepareNew();
        modal.setOnSaveListener(config -> appendFromDetailDialog(newList, config));
        modal.show();
    }

    public void addWithConfigDialog() {
        ArrayList newList = new ArrayList();
        ConfigDialog modal = new ConfigDialog(context);
        modal.setupNewForm();
        modal.bindButtons(config -> appendFromConfigDialog(newList, config));
        modal.showDialog();
    }

    /**
     * Appends the new entry to a snapshot of the shown list, renumbers, refills both lists and
     * selects the new last index. Example: with 3 entries the new one gets id 3 and onItemSelected
     * receives 3.
     */
    public final void appendFromServerDialog(ArrayList newList, JSONObject config) {
        try {
            String updatedConfigs = exportConfigsJson();
            JSONArray jsonArray = new JSONArray(updatedConfigs);
            jsonArray.put(config);
            allItems.clear();
            resetItems();
            for (int i = 0; i < jsonArray.length(); i++) {
                newList.add(new Pair(Long.valueOf(i),
                        jsonArray.getJSONObject(i).toString()));
            }
            allItems.addAll(newList);
            setItemList(newList);
            notifyDataSetChanged();
            listener.onItemSelected(jsonArray.length() - 1);
        } catch (JSONException e) {
            AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same append and select steps as appendFromServerDialog, for DetailDialog results.
     */
    public final void appendFromDetailDialog(ArrayList newList, JSONObject config) {
        try {
            String updatedConfigs = exportConfigsJson();
            JSONArray jsonArray = new JSONArray(updatedConfigs);
            jsonArray.put(config);
            allItems.clear();
            resetItems();
            for (int i = 0; i < jsonArray.length(); i++) {
                newList.add(new Pair(Long.valueOf(i),
                        jsonArray.getJSONObject(i).toString()));
            }
            allItems.addAll(newList);
            setItemList(newList);
            notifyDataSetChanged();
            listener.onItemSelected(jsonArray.length() - 1);
        } catch (JSONException e) {
            AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same append and select steps as appendFromServerDialog, for ConfigDialog results; this one
     * catches every Exception, not only JSONException.
     */
    public final void appendFromConfigDialog(ArrayList newList, JSONObject config) {
        try {
            String updatedConfigs = exportConfigsJson();
            JSONArray jsonArray = new JSONArray(updatedConfigs);
            jsonArray.put(config);
            allItems.clear();
            resetItems();
            for (int i = 0; i < jsonArray.length(); i++) {
                newList.add(new Pair(Long.valueOf(i),
                        jsonArray.getJSONObject(i).toString()));
            }
            allItems.addAll(newList);
            setItemList(newList);
            notifyDataSetChanged();
            listener.onItemSelected(jsonArray.length() - 1);
        } catch (Exception e) {
            AppUtils.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Reverses the share path. Clipboard text must start with the fixed prefix, or a message is
     * shown and nothing changes. Every occurrence of the prefix is removed, the rest is trimmed,
     * decrypted with AppUtils2.decryptWithKey, parsed as one JSON object and appended as the new
     * last entry, which is then selected. Any failure shows a fixed text followed by the exception
     * message.
     */
    public void importFromClipboard() {
        try {
            String clipboardContent = AppUtils2.getClipboardText(context);
            if (clipboardContent == null ||
                    !clipboardContent.startsWith(
                    StringDecoder.decode("",
                            ""))) {
                AppUtils.showMessage(StringDecoder.decode("",
                        ""), StringDecoder.decode(
                        "",
                        ""));
                return;
            }
            String encryptedConfig =
                    clipboardContent.replace(StringDecoder.decode("", ""), "").trim();
            String decryptedConfig = AppUtils2.decryptWithKey(encryptedConfig);
            JSONObject importedConfig = new JSONObject(decryptedConfig);
            String updatedConfigs = exportConfigsJson();
            JSONArray jsonArray = new JSONArray(updatedConfigs);
            jsonArray.put(importedConfig);
            ArrayList newList = new ArrayList();
            allItems.clear();
            resetItems();
            for (int i = 0; i < jsonArray.length(); i++) {
                newList.add(new Pair(Long.valueOf(i),
                        jsonArray.getJSONObject(i).toString()));
            }
            allItems.addAll(newList);
            setItemList(newList);
            notifyDataSetChanged();
            listener.onItemSelected(jsonArray.length() - 1);
            AppUtils.showMessage(StringDecoder.decode(
                    "",
                    ""), StringDecoder
                    .decode("", ""));
        } catch (Exception e) {
            AppUtils.showMessage(StringDecoder.decode(
                    "",
                    ""),
                    StringDecoder.decode(
                            "",
                            "") + e.getMessage());
        }
    }

    /**
     * Callback to the host: onItemSelected receives the entry index after a rebuild, and
     * onItemAction receives the clicked card's remark, which may be null.
     */
    public interface SelectionListener {
        void onItemSelected(int position);

        void onItemAction(String guid);
    }

    /**
     * Must be called before cards can be clicked or any add, edit, delete or import finishes.
     */
    public void setListener(SelectionListener callback) {
        listener = callback;
    }

    /**
     * Reads a stored int and writes a value back for each known case. In mode 0 each value from 0
     * to 4 is written under a StringDecoder key as the same number, and for 3 a second key also
     * receives another stored int. Other modes map 0 and 1 to 0, 4 to 1, 2 to 2 and 3 to 3 with
     * the same extra copy. Values outside 0 to 4 write nothing, and only mode 0 returns true.
     */
    public boolean resetSelectionPrefs() {
        if (mode == 0) {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0)
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""),
                    0) == 4)
                prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""),
                    0) == 1)
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""),
                    0) == 2)
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""),
                    0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor
                        .putInt(StringDecoder.decode("", ""), prefs.getInt(
                                StringDecoder.decode(
                                        "",
                                        ""),
                                0)).apply();
            }
            return true;
        } else {
            if (prefs.getInt(StringDecoder.decode("", ""),
                    0) == 0 ||
                    prefs.getInt(StringDecoder.decode("", ""),
                            0) == 1) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""),
                    0) == 4)
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""),
                    0) == 2)
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""),
                    0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor
                        .putInt(StringDecoder.decode("", ""), prefs.getInt(
                                StringDecoder.decode(
                                        "",
                                        ""),
                                0)).apply();
            }
        }
        return false;
    }
}
