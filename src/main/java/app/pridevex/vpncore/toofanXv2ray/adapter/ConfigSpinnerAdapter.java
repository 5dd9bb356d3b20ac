/*
 * Shows one group of stored configurations as a draggable, searchable list in an activity, and
 * saves the order and the selected row back to shared preferences. onCreate reads the group id
 * from the launching intent, builds the rows from JSON in preferences through loadConfigs, and
 * wires the search field, tag tabs, options menu and drag callbacks. Changes of filter or drag
 * mode end in setupDragList, which rebinds the adapter and scrolls to the stored position for the
 * group. Drags and taps go through storeEntry, which writes the adapter's exported JSON and the
 * selected index under keys chosen by the group id and a stored filter value.
 */
package app.pridevex.vpncore.toofanXv2ray.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.toofanXv2ray.PrideVexApplication;
import app.pridevex.vpncore.toofanXv2ray.view.swipe.ConfigSwipeAdapter;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimationRes;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.ConfigEntry;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import androidx.core.content.ContextCompat;
import unnamed.VpnSettings;
import unnamed.ViewIds;

public class ConfigSpinnerAdapter extends BaseActivity implements StringConstants {
    /**
     * Built in onCreate from the rows loadConfigs returns; the search and tag handlers filter it,
     * and the drag and tap callbacks export its current order as JSON.
     */
    public ConfigSwipeAdapter itemAdapter;
    public DragListView dragListView;
    /**
     * Refilled by each loadConfigs call with one entry per row, holding the row's key and its
     * index in the loaded array; onItemAction searches it to turn a key back into a position.
     */
    public final ArrayList<ConfigEntry> itemList = new ArrayList<>();
    public SharedPreferences prefs;
    /**
     * One editor is shared by every handler. Each put is followed by apply, so the in-memory
     * preferences change at once and later reads in the same handler see the new value.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Group id taken from the intent extras. It picks the data source, the preference keys and
     * which widgets show, and it must parse as an int for the adapter constructor.
     */
    public String configGroup;
    public VpnSettings settings;
    public EditText searchInput;
    public ImageView applyButton;
    public ImageView clearButton;
    public LinearLayout leftTab, rightTab;
    public TextView leftTabText, rightTabText;
    /**
     * Visible only while the drag-mode preference is true; onCreate and setupDragList both refresh
     * it, so setupDragList needs it assigned first.
     */
    public View dragHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // settings and prefs are set before the theme and views, because both of those steps read
        // them.
        settings = VpnSettings.getInstance(this);
        prefs = PrideVexApplication.getPrefs();
        prefsEditor = prefs.edit();

        // setTheme runs before setContentView so the inflated layout uses the day or night theme.
        setTheme(settings.isNightMode() ? AnimationRes.theme_night : AnimationRes.theme_day);
        setContentView(LayoutIds.activity_config_list);

        final Bundle extras = getIntent().getExtras();
        // Without extras there is no group id, so the activity finishes before any view lookup,
        // and the return keeps the rest of onCreate from running.
        if (extras == null) {
            finish();
            return;
        }

        searchInput = findViewById(ViewIds.config_search_input);
        dragListView = findViewById(ViewIds.config_drag_list);
        TextView title = findViewById(ViewIds.config_title);
        View applyIcon = findViewById(ViewIds.apply_icon);
        dragHint = findViewById(ViewIds.drag_hint);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0f);
        title.setTextColor(settings.isNightMode() ? Color.BLACK : Color.WHITE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // If the id matches neither compared constant, the title keeps its layout text and the
        // apply icon's visibility is left to the checks further down.
        configGroup = extras.getString(StringDecoder.decode("", ""));
        if (Objects.equals(configGroup, StringDecoder.decode("", ""))) {
            title.setText(StringDecoder.decode("", ""));
            applyIcon.setVisibility(View.VISIBLE);
        } else if (Objects.equals(configGroup, StringDecoder.decode("", ""))) {
            title.setText(StringDecoder.decode("", ""));
            applyIcon.setVisibility(View.GONE);
        }

        dragListView.setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(ViewIds.subtitle_text)).setTextColor(settings.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) findViewById(ViewIds.label_text)).setTextColor(settings.getTextColor());
        ((TextView) findViewById(ViewIds.small_label)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        ((TextView) findViewById(ViewIds.small_note)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        findViewById(ViewIds.accent_bar).setBackgroundColor(settings.getDefaultInt());
        findViewById(ViewIds.root_background).setBackgroundColor(settings.isNightMode() ? ContextCompat.getColor(this, ResourceIds.background_night) : Color.WHITE);
        dragHint.setVisibility(prefs.getBoolean(StringConstants.KEY_DRAG_MODE, false) ? View.VISIBLE : View.GONE);

        dragListView.getRecyclerView().setVerticalScrollBarEnabled(false);
        dragListView.setLayoutManager(layoutManager);
        // Integer.parseInt throws NumberFormatException when configGroup is null or not numeric,
        // which ends onCreate. The loadConfigs call here also fills itemList as a side effect.
        itemAdapter = new ConfigSwipeAdapter(this, loadConfigs(configGroup), LayoutIds.item_config, ViewIds.drag_handle, Integer.parseInt(configGroup));
        dragListView.setAdapter(itemAdapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCanDragVertically(true);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // the selected entry stays selected: its position moves with it, or shifts as rows move past it
                int selected = Objects.equals(configGroup, StringDecoder.decode("", ""))
                        ? prefs.getInt(StringConstants.KEY_CONFIG_POSITION, 0) : getNetworkPositionN();
                // Example: with row 2 selected, dragging row 0 to 4 satisfies 0 < 2 <= 4, so the
                // selection becomes 1; dragging row 5 to 1 with row 3 selected satisfies 1 <= 3 <
                // 5, so it becomes 4.
                if (selected == fromPosition) selected = toPosition;
                else if (fromPosition < selected && selected <= toPosition) selected--;
                else if (toPosition <= selected && selected < fromPosition) selected++;
                // The reordered list and the adjusted index are saved together, so the stored
                // position still points at the same entry.
                storeEntry(itemAdapter.exportConfigsJson(), selected);
            }
        });

        clearButton = findViewById(ViewIds.clear_search_button);
        applyButton = findViewById(ViewIds.apply_search_button);
        RelativeLayout cancelButton = findViewById(ViewIds.cancel_button);
        RelativeLayout confirmButton = findViewById(ViewIds.confirm_button);

        // The last search text is saved under a key made of a prefix plus the group id, so each
        // group keeps its own search. The text watcher is added further down, so this restore does
        // not filter; updateSearchState applies it at the end of onCreate.
        searchInput.setText(prefs.getString(StringDecoder.decode("", "") + configGroup, ""));

        bindViews();

        itemAdapter.setListener(new ConfigSwipeAdapter.SelectionListener() {
            @Override
            public void onItemSelected(int position) {
                // A tap saves the adapter's current order with the tapped position, then scrolls
                // the list to that row.
                storeEntry(itemAdapter.exportConfigsJson(), position);
                dragListView.getRecyclerView().scrollToPosition(position);
                notifySelection(Objects.equals(configGroup, StringDecoder.decode("", "")),
                        prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            }

            @Override
            public void onItemAction(String selectedGuid) {
                // Called only to rebuild itemList from the stored JSON, so the index found below
                // is a position in the stored order, not in the filtered adapter; the returned
                // rows are discarded.
                loadConfigs(configGroup);
                // If no entry has selectedGuid, the index stays 0; with duplicate keys the last
                // match wins, since the loop never breaks.
                int selectedIndex = 0;
                for (ConfigEntry configEntry : itemList) {
                    String guid = configEntry.getKey();
                    int index = configEntry.getIndex();
                    if (guid.equals(selectedGuid)) {
                        selectedIndex = index;
                    }
                }
                // For the first group only the position and a boolean flag are stored; for the
                // second the key is also handed to settings before the activity closes.
                if (Objects.equals(configGroup, StringDecoder.decode("", ""))) {
                    prefsEditor.putInt(StringConstants.KEY_CONFIG_POSITION, selectedIndex).apply();
                    prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
                } else if (Objects.equals(configGroup, StringDecoder.decode("", ""))) {
                    settings.setSelectedNetwork(selectedGuid);
                    prefsEditor.putInt(StringConstants.KEY_NETWORK_POSITION, selectedIndex).apply();
                }
                finish();
            }
        });

        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            String keyword = searchInput.getText().toString().trim();
            // Each submit stores the trimmed keyword under the group's search key, so it comes
            // back the next time this group is opened.
            prefsEditor.putString(StringDecoder.decode("", "") + configGroup, keyword).apply();
            if (TextUtils.isEmpty(keyword)) {
                itemAdapter.filter("");
            } else {
                itemAdapter.filter(keyword);
            }
            setupDragList(dragListView, itemAdapter);
            // The apply icon shows only when a stored flag is true, the group matches, and at
            // least two rows remain after filtering; a keyword that leaves one row hides it.
            applyIcon.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(configGroup, StringDecoder.decode("", ""))
                    && itemAdapter.getItemList().size() >= 2 ?
                    View.VISIBLE : View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Returning false leaves the editor action unconsumed, so the field's default action
            // handling still runs.
            return false;
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = searchInput.getText().toString().trim();
                // The keyword is persisted on every keystroke, not only on submit.
                prefsEditor.putString(StringDecoder.decode("", "") + configGroup, keyword).apply();
                // Button visibility uses the untrimmed length while the filter uses the trimmed
                // keyword: two spaces show the clear and apply buttons yet filter with "".
                clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
                applyButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(keyword)) {
                    itemAdapter.filter("");
                } else {
                    itemAdapter.filter(keyword);
                }
                // Every keystroke rebinds the list through setupDragList, which also scrolls back
                // to the stored position.
                setupDragList(dragListView, itemAdapter);
                applyIcon.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(configGroup, StringDecoder.decode("", ""))
                        && itemAdapter.getItemList().size() >= 2 ?
                        View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(v -> {
            // Clearing the text also fires the text watcher, which filters with "" and rebinds the
            // list; updateSearchState then reapplies the tag filter if that is on.
            searchInput.getText().clear();
            prefsEditor.putString(StringDecoder.decode("", "") + configGroup, "").apply();
            // The list scrolls to the stored selection only when neither a keyword nor the tag
            // filter is active, since stored indexes match only the unfiltered list.
            if (updateSearchState()) {
                dragListView.getRecyclerView().scrollToPosition(Objects.equals(configGroup, StringDecoder.decode("", ""))
                        ? prefs.getInt(StringConstants.KEY_CONFIG_POSITION, 0) : getNetworkPositionN());
            }
        });
        applyButton.setOnClickListener(v -> {
            String keyword = searchInput.getText().toString().trim();
            prefsEditor.putString(StringDecoder.decode("", "") + configGroup, keyword).apply();
            if (TextUtils.isEmpty(keyword)) {
                itemAdapter.filter("");
            } else {
                itemAdapter.filter(keyword);
            }
            setupDragList(dragListView, itemAdapter);
            InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        });

        // The icon image follows the same stored flag that the click below sets to true.
        applyIcon.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false) ?
                DrawableIds.ic_apply_on : DrawableIds.ic_apply_off);
        applyIcon.setOnClickListener(v -> {
            // Stores the flag and closes without changing the selected position.
            prefsEditor.putBoolean(StringDecoder.decode("", ""), true).apply();
            finish();
        });

        cancelButton.setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultInt()));
        confirmButton.setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultInt()));
        findViewById(ViewIds.menu_button).setBackgroundResource(settings.isNightMode() ?
                DrawableIds.bg_menu_night : DrawableIds.bg_menu_day);
        ((TextView) findViewById(ViewIds.accent_text)).setTextColor(settings.getDefaultInt());
        cancelButton.setOnClickListener(v -> finish());
        bindMenuButton();
        // With every widget bound, updateSearchState applies the restored keyword or tag filter,
        // and the scroll happens only when the full list is shown.
        if (updateSearchState()) {
            dragListView.getRecyclerView().scrollToPosition(Objects.equals(configGroup, StringDecoder.decode("", ""))
                    ? prefs.getInt(StringConstants.KEY_CONFIG_POSITION, 0) : getNetworkPositionN());
        }
        // Same rule as in the search handlers, written as a nested conditional: both checks true
        // and two or more rows give VISIBLE, anything else GONE.
        applyIcon.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(configGroup, StringDecoder.decode("", ""))
                ? itemAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE
                : View.GONE);
    }

    /**
     * Each object of the group's JSON array becomes a pair of its index as a Long and its JSON
     * text, plus an entry of its key and index in itemList. itemList is cleared first, so after a
     * failure it is empty or partly filled. Any exception, including a null array from either
     * reader or a groupId matching neither constant, makes the method return null.
     */
    public final ArrayList loadConfigs(String groupId) {
        ArrayList<Pair<Long, String>> configItems = new ArrayList<>();
        itemList.clear();
        try {
            JSONArray groupConfigs = null;
            if (Objects.equals(groupId, StringDecoder.decode("", ""))) {
                groupConfigs = getFilteredConfigs();
            } else if (Objects.equals(groupId, StringDecoder.decode("", ""))) {
                groupConfigs = getAllConfigs();
            }
            for (int i = 0; i < groupConfigs.length(); i++) {
                // getString throws when an object lacks the key field, which aborts the whole load
                // and returns null.
                String groupConfigsGuid = groupConfigs.getJSONObject(i).getString(StringDecoder.decode("", ""));
                ConfigEntry configEntry = new ConfigEntry(groupConfigsGuid, i);
                itemList.add(configEntry);
                configItems.add(new Pair<>(Long.valueOf(i), groupConfigs.getJSONObject(i).toString()));
            }
            return configItems;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the stored networks string and puts each element into a new array in stored order.
     * getJSONObject throws when an element is not an object; any JSONException is logged and null
     * is returned.
     */
    public JSONArray getAllConfigs() {
        try {
            JSONArray newArray = new JSONArray();
            String jsonString = prefs.getString(StringConstants.KEY_NETWORKS, StringDecoder.decode("", ""));
            JSONArray oldArray = new JSONArray(jsonString);
            for (int i = 0; i < oldArray.length(); i++) {
                newArray.put(oldArray.getJSONObject(i));
            }
            return newArray;
        } catch (JSONException e) {
            AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * Reads a stored filter value, default 0. For 0, 1, 2 and 4 it keeps the objects whose int
     * type field equals that value; 3 adds a match on the selected network; any other value gives
     * an empty array. Example: filter 1 over types [0, 1, 1] keeps the last two.
     */
    public JSONArray getFilteredConfigs() {
        try {
            JSONArray filteredArray = new JSONArray();
            int groupFilter = prefs.getInt(StringDecoder.decode("", ""), 0);
            if (groupFilter == 0) {
                JSONArray allData = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < allData.length(); i++) {
                    JSONObject jsonObject = allData.getJSONObject(i);
                    // getInt throws when the field is missing or not numeric, so one malformed
                    // object makes the whole result null.
                    int profileType = jsonObject.getInt(StringDecoder.decode("", ""));
                    if (profileType == 0) {
                        filteredArray.put(jsonObject);
                    }
                }
            } else if (groupFilter == 1) {
                JSONArray allData = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < allData.length(); i++) {
                    JSONObject jsonObject = allData.getJSONObject(i);
                    int profileType = jsonObject.getInt(StringDecoder.decode("", ""));
                    if (profileType == 1) {
                        filteredArray.put(jsonObject);
                    }
                }
            } else if (groupFilter == 2) {
                JSONArray allData = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < allData.length(); i++) {
                    JSONObject jsonObject = allData.getJSONObject(i);
                    int profileType = jsonObject.getInt(StringDecoder.decode("", ""));
                    if (profileType == 2) {
                        filteredArray.put(jsonObject);
                    }
                }
            } else if (groupFilter == 3) {
                JSONArray allData = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                // Only entries that belong to the currently selected network
                int subItemIndex = getAllConfigs().getJSONObject(getNetworkPositionN()).getInt(StringDecoder.decode("", ""));
                for (int i = 0; i < allData.length(); i++) {
                    JSONObject jsonObject = allData.getJSONObject(i);
                    int profileType = jsonObject.getInt(StringDecoder.decode("", ""));
                    // The has check skips entries without the linking field instead of letting
                    // getInt throw on them.
                    if (profileType == 3 && jsonObject.has(StringDecoder.decode("", "")) &&
                            jsonObject.getInt(StringDecoder.decode("", "")) == subItemIndex) {
                        filteredArray.put(jsonObject);
                    }
                }
            } else if (groupFilter == 4) {
                JSONArray allData = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < allData.length(); i++) {
                    JSONObject jsonObject = allData.getJSONObject(i);
                    int profileType = jsonObject.getInt(StringDecoder.decode("", ""));
                    if (profileType == 4) {
                        filteredArray.put(jsonObject);
                    }
                }
            }
            // Rewritten on each call: three matches store true, one or zero store false.
            prefsEditor.putBoolean(StringDecoder.decode("", ""), filteredArray.length() >= 2).apply();
            return filteredArray;
        } catch (JSONException e) {
            // On failure both flags are set false, so nothing that reads them depends on a failed
            // parse.
            prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            AppUtils.log(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * lastSelectedTag is read once here and captured by the left tab's listener, so later changes
     * to that preference are not seen until bindViews runs again.
     */
    public final void bindViews() {
        String lastSelectedTag = prefs.getString(StringConstants.KEY_LAST_TAG, "");
        leftTab = findViewById(ViewIds.tag_tab);
        rightTab = findViewById(ViewIds.all_tab);
        leftTabText = findViewById(ViewIds.tag_tab_text);
        rightTabText = findViewById(ViewIds.all_tab_text);
        leftTabText.setText(StringDecoder.decode("", ""));
        // The first list binding happens here, before the adapter's listener is set; it needs
        // dragHint, which onCreate assigns before calling this.
        setupDragList(dragListView, itemAdapter);
        updateTabs();
        leftTab.setOnClickListener(v -> selectTag(lastSelectedTag, v));
        rightTab.setOnClickListener(this::clearTag);
    }

    /**
     * An empty tag only clears the filter and leaves the tag-filter preferences as they were, so
     * the tabs keep their colours; a non-empty tag filters, stores the tag and turns the flag on.
     */
    public final void selectTag(String lastSelectedTag, View anchorView) {
        if (TextUtils.isEmpty(lastSelectedTag)) {
            itemAdapter.filter("");
        } else {
            itemAdapter.filter(lastSelectedTag);
            prefsEditor.putString(StringConstants.KEY_SELECTED_TAG, lastSelectedTag).apply();
            prefsEditor.putBoolean(StringConstants.KEY_TAG_FILTER, true).apply();
        }
        updateTabs();
        scrollToSelection(anchorView);
    }

    public final void clearTag(View anchorView) {
        // Unlike selectTag, this always resets both the stored tag and the flag, whatever their
        // current values.
        itemAdapter.filter("");
        prefsEditor.putString(StringConstants.KEY_SELECTED_TAG, "").apply();
        prefsEditor.putBoolean(StringConstants.KEY_TAG_FILTER, false).apply();
        updateTabs();
        scrollToSelection(anchorView);
    }

    public final void bindMenuButton() {
        findViewById(ViewIds.menu_button).setOnClickListener(this::showOptionsMenu);
    }

    /**
     * The tag filter wins over the keyword only for the matching group. Example: tag filter on and
     * keyword "abc" filters by the stored tag, ignores "abc", and returns false.
     */
    public final boolean updateSearchState() {
        String keyword = searchInput.getText().toString().trim();
        String selectedTag = prefs.getString(StringConstants.KEY_SELECTED_TAG, "");
        clearButton.setVisibility(!keyword.isEmpty() ? View.VISIBLE : View.GONE);
        applyButton.setVisibility(!keyword.isEmpty() ? View.VISIBLE : View.GONE);
        if (prefs.getBoolean(StringConstants.KEY_TAG_FILTER, false) &&
                (StringDecoder.decode("", "")).equals(configGroup)) {
            itemAdapter.filter(selectedTag);
        } else if (!TextUtils.isEmpty(keyword)) {
            itemAdapter.filter(keyword);
        } else {
            itemAdapter.filter("");
        }
        updateTabs();
        // The flag is checked here without the group test, so with the flag on this returns false
        // even for a group that shows the unfiltered list.
        return TextUtils.isEmpty(keyword) && !prefs.getBoolean(StringConstants.KEY_TAG_FILTER, false);
    }

    public final void showOptionsMenu(View anchor) {
        // The drag state is captured when the menu is built; choosing item 0 stores its opposite
        // and rebinds the list.
        boolean isDragModeOn = prefs.getBoolean(StringConstants.KEY_DRAG_MODE, false);
        PopupMenu popupMenuHelper = new PopupMenu(this, anchor);
        popupMenuHelper.getMenu().add(0, 0, 0, isDragModeOn ?
                (StringDecoder.decode("", "")) :
                (StringDecoder.decode("", "")));
        // Item 1's title depends on the app mode and the stored filter value; item 2 is added only
        // in the last branch and only for one group, while items 0, 1 and 3 are always added.
        if (settings.getAppMode().equals(StringDecoder.decode("", ""))) {
            popupMenuHelper.getMenu().add(1, 1, 1, Objects.equals(configGroup, StringDecoder.decode("", "")) ?
                    (StringDecoder.decode("", "")) :
                    (StringDecoder.decode("", "")));
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) != 0 && !settings.getAppMode().equals(StringDecoder.decode("", ""))) {
            popupMenuHelper.getMenu().add(1, 1, 1, Objects.equals(configGroup, StringDecoder.decode("", "")) ?
                    (StringDecoder.decode("", "")) :
                    (StringDecoder.decode("", "")));
        } else {
            popupMenuHelper.getMenu().add(1, 1, 1, Objects.equals(configGroup, StringDecoder.decode("", "")) ?
                    (StringDecoder.decode("", "")) : StringDecoder.decode("", ""));
            if (Objects.equals(configGroup, StringDecoder.decode("", ""))) {
                popupMenuHelper.getMenu().add(2, 2, 2, (StringDecoder.decode("", "")));
            }
        }
        popupMenuHelper.getMenu().add(3, 3, 3, (StringDecoder.decode("", "")));
        popupMenuHelper.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                if (isDragModeOn) {
                    prefsEditor.putBoolean(StringConstants.KEY_DRAG_MODE, false).apply();
                    setupDragList(dragListView, itemAdapter);
                } else {
                    prefsEditor.putBoolean(StringConstants.KEY_DRAG_MODE, true).apply();
                    setupDragList(dragListView, itemAdapter);
                }
            } else if (item.getItemId() == 1) {
                if (itemAdapter != null) {
                    // The boolean from the adapter picks which of its two add dialogs opens.
                    if (itemAdapter.resetSelectionPrefs()) {
                        itemAdapter.addWithConfigDialog();
                    } else {
                        itemAdapter.addWithServerDialog();
                    }
                }
            } else if (item.getItemId() == 2) {
                if (itemAdapter != null) {
                    itemAdapter.addWithDetailDialog();
                }
            } else if (item.getItemId() == 3) {
                if (itemAdapter != null) {
                    itemAdapter.importFromClipboard();
                }
            }
            popupMenuHelper.dismiss();
            // The menu is dismissed explicitly before returning false.
            return false;
        });
        popupMenuHelper.show();
    }

    public final void updateTabs() {
        // For one group the tab bar is hidden; for the other the active tab gets the default
        // colour and the inactive one the secondary colour. A group matching neither changes
        // nothing.
        if ((StringDecoder.decode("", "")).equals(configGroup)) {
            findViewById(ViewIds.tab_bar).setVisibility(View.GONE);
        } else if ((StringDecoder.decode("", "")).equals(configGroup)) {
            boolean showFound = prefs.getBoolean(StringConstants.KEY_TAG_FILTER, false);
            leftTab.setBackgroundTintList(ColorStateList.valueOf(showFound ? settings.getDefaultInt() : settings.getSecondaryColor()));
            rightTab.setBackgroundTintList(ColorStateList.valueOf(showFound ? settings.getSecondaryColor() : settings.getDefaultInt()));
            findViewById(ViewIds.tab_bar).setBackgroundTintList(ColorStateList.valueOf(settings.getDefaultInt()));
            leftTabText.setTextColor(showFound ? ContextCompat.getColor(this, ResourceIds.inactive_text)
                    : settings.getDefaultInt());
            rightTabText.setTextColor(showFound ? settings.getDefaultInt() : ContextCompat.getColor(this, ResourceIds.inactive_text));
            // The menu button is hidden while the tag filter is on and shown again when it is
            // cleared.
            findViewById(ViewIds.menu_button).setVisibility(showFound ? View.GONE :
                    View.VISIBLE);
        }
    }

    // Saves the list order and position under the preference key of the active group
    public final void storeEntry(String jsonString, int index) {
        try {
            if (Objects.equals(configGroup, StringDecoder.decode("", ""))) {
                // listKey starts at a default key and is replaced by one key per filter value 0 to
                // 4; any other value keeps the default.
                String listKey = StringDecoder.decode("", "");
                // The position is written before the list key is chosen, so it is stored even when
                // the filter value matches no branch.
                prefsEditor.putInt(StringConstants.KEY_CONFIG_POSITION, index).apply();
                if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                    listKey = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                    listKey = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                    listKey = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                    listKey = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                    listKey = StringDecoder.decode("", "");
                }
                prefsEditor.putString(listKey, jsonString).apply();
            } else if (Objects.equals(configGroup, StringDecoder.decode("", ""))) {
                // For the networks group both the position and the whole networks JSON are
                // replaced.
                prefsEditor.putInt(StringConstants.KEY_NETWORK_POSITION, index).apply();
                prefsEditor.putString(StringConstants.KEY_NETWORKS, jsonString).apply();
            }
        } catch (Exception e) {
            // catch suppressed
        }
    }

    public final void notifySelection(boolean isDefaultVpn, String newUrl) {
    }

    /**
     * Each call attaches a new layout manager and reattaches the adapter, then scrolls to the
     * stored position. That position indexes the unfiltered list, so under a filter it can land on
     * a different row.
     */
    public final void setupDragList(DragListView dragListView, ConfigSwipeAdapter itemAdapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dragHint.setVisibility(prefs.getBoolean(StringConstants.KEY_DRAG_MODE, false) ? View.VISIBLE : View.GONE);
        dragListView.setLayoutManager(layoutManager);
        dragListView.setAdapter(itemAdapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCanDragVertically(true);
        layoutManager.scrollToPosition(Objects.equals(configGroup, StringDecoder.decode("", ""))
                ? prefs.getInt(StringConstants.KEY_CONFIG_POSITION, 0) : getNetworkPositionN());
    }

    /**
     * Hides the keyboard using the anchor's window token, then swaps in a new layout manager and
     * scrolls to the stored position; the adapter is not reattached, so the current filter stays.
     */
    private void scrollToSelection(View anchorView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dragListView.setLayoutManager(layoutManager);
        layoutManager.scrollToPosition(Objects.equals(configGroup, StringDecoder.decode("", ""))
                ? prefs.getInt(StringConstants.KEY_CONFIG_POSITION, 0) : getNetworkPositionN());
    }

    /**
     * Returns the index of the first network whose field equals the selected one, ignoring case: a
     * selection "Net" matching "net" at index 2 gives 2. No selection, no match and bad JSON all
     * give 0, the same as a match at index 0.
     */
    public int getNetworkPositionN() {
        try {
            String jsonString = prefs.getString(StringConstants.KEY_NETWORKS, StringDecoder.decode("", ""));
            JSONArray jsonArray = new JSONArray(jsonString);
            String network = settings.getSelectedNetwork();
            if (network == null || network.isEmpty()) return 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // optString gives "" when the field is missing, so such objects never match the
                // non-empty network checked above.
                if (jsonObject.optString(StringDecoder.decode("", ""), "").equalsIgnoreCase(network)) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
