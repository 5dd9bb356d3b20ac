/*
 * Tests the config list screen, a ConfigSpinnerAdapter activity, on a TypedPrefsApp whose static
 * VALUES map stores each preference under its type name, a colon and its key. setUp seeds an empty
 * network list and a three-entry config list, which open() shows before fixing the screen's group.
 * The tests then tap, drag, rebind, search and add rows, and on network rows opened through
 * openNetworks they delete, edit, share and import. stored() and tags() read the list back as the
 * string of the entries' "t" marks.
 */
package app.pridevex.vpncore.toofanXv2ray.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.content.Context.CLIPBOARD_SERVICE;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowDialog;

import app.pridevex.vpncore.toofanXv2ray.TypedPrefsApp;
import app.pridevex.vpncore.toofanXv2ray.view.swipe.ConfigSwipeAdapter;
import unnamed.AppUtils;
import unnamed.ViewIds;
import unnamed.StringConstants;

@RunWith(RobolectricTestRunner.class)
@Config(application = TypedPrefsApp.class)
public class ConfigListTest {

    /**
     * The caller (OpenVPNClient) passes the group's number under a hidden extra name; onCreate reads the list of the
     * group whose hidden name equals it and parses it as the adapter's mode (ConfigSpinnerAdapter:89-109). Here the
     * extra name and both group names are "", so no extra both matches a group and parses. The screen is started on
     * group "" and, once that group's list is read, holds the number the caller would pass once the strings are real,
     * until onCreate is done (its stored search word then has its own key, not the list's ""); after that the group is
     * "" again, so its later steps take group 0's branches.
     */
    public static class ConfigList extends ConfigSpinnerAdapter {
        /**
         * Static so it is set before the activity object exists; "0" is the config group.
         */
        static String number = "0";
        /**
         * Stays false during setup, so onCreate's reads take the group number; open() sets it
         * afterwards.
         */
        boolean opened;

        @Override
        public JSONArray getFilteredConfigs() {
            JSONArray list = super.getFilteredConfigs();
            if (!opened) configGroup = number;
            return list;
        }

        /** Services are asked for by hidden names, all "" here: a test names the one its step asks for. */
        String hiddenService = "";

        @Override
        public Object getSystemService(String name) {
            // An empty name becomes hiddenService, which is "" until a test sets it; other names
            // pass through unchanged.
            return super.getSystemService(name.isEmpty() ? hiddenService : name);
        }
    }

    private ConfigList open() {
        // Both the extra's name and its value are "".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigList.class).putExtra("", "");
        ConfigList list = Robolectric.buildActivity(ConfigList.class, intent).setup().get();
        // Runs only after setup, so onCreate finished with the group number and later steps use
        // group "".
        list.opened = true;
        list.configGroup = "";
        return list;
    }

    /** The stored config list (group "" here); its entries' hidden fields are one key "", read as name and type 0. */
    private static JSONArray stored() throws Exception {
        // The empty key follows the "String:" prefix.
        return new JSONArray((String) TypedPrefsApp.VALUES.get("String:"));
    }

    @Before
    public void setUp() {
        // VALUES is static and shared by all tests, so it is cleared first.
        TypedPrefsApp.VALUES.clear();
        new AppUtils(RuntimeEnvironment.getApplication()); // as the main screen, which opens this list, does
        // The network group starts as an empty JSON array.
        TypedPrefsApp.VALUES.put("String:" + StringConstants.KEY_NETWORKS, "[]");
        // Group 0's list (under "" here): each entry's hidden fields are its one key "", read as its name ("0.2") and
        // as its type (getInt gives 0, the type pref's default); "t" is the test's own mark of each entry.
        TypedPrefsApp.VALUES.put("String:", "[{\"\":\"0.1\",\"t\":\"a\"},{\"\":\"0.2\",\"t\":\"b\"},{\"\":\"0.25\",\"t\":\"c\"}]");
    }

    @Test
    public void showsTheStoredRows() {
        ConfigList list = open();
        RecyclerView rows = list.dragListView.getRecyclerView();
        // Both counts are 3: the adapter holds every entry and each is laid out as a row.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(3, rows.getChildCount());
    }

    /**
     * optString gives "" for an entry without "t", so entries a, b, c yield "abc".
     */
    private static String tags(JSONArray list) {
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < list.length(); i++) tags.append(list.optJSONObject(i).optString("t"));
        return tags.toString();
    }

    /** Clicks item `position` of the popup menu that is showing. */
    private static void pick(int position) {
        // Idling first shows the popup the click posted; idling afterwards runs the item's action.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        // No row view is passed, and the id equals the position.
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Searches depth-first and returns the first ListView found, or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tapStoresThePositionAndCloses() {
        ConfigList list = open();
        list.dragListView.getRecyclerView().getChildAt(1).performClick();
        // Tapping row 1 stores the boxed Integer 1 and finishes the screen.
        assertEquals(1, TypedPrefsApp.VALUES.get("Integer:" + StringConstants.KEY_CONFIG_POSITION));
        assertTrue(list.isFinishing());
    }

    @Test
    public void dragStoresTheNewOrder() throws Exception {
        TypedPrefsApp.VALUES.put("Integer:" + StringConstants.KEY_CONFIG_POSITION, 1); // "b" is selected
        ConfigList list = open();
        RecyclerView rows = list.dragListView.getRecyclerView();
        View handle = rows.getChildAt(0).findViewById(ViewIds.drag_handle);
        int[] at = new int[2], base = new int[2];
        handle.getLocationInWindow(at);
        list.dragListView.getLocationInWindow(base);
        // Touch coordinates are relative to the drag list; the +2 lands inside the handle and the
        // target is 2 px above row 2's bottom, reached in 10 px steps.
        float x = at[0] - base[0] + 2, y = at[1] - base[1] + 2, to = rows.getChildAt(2).getBottom() - 2;
        long t = SystemClock.uptimeMillis();
        list.dragListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float step = y; step < to; step += 10)
            list.dragListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, step, 0));
        list.dragListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
        // Two seconds of looper time let the drop finish and the order be stored.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Moving "a" to the end gives "bca"; "b" is now at index 0, so the stored position follows
        // it.
        assertEquals("bca", tags(stored()));
        assertEquals(0, TypedPrefsApp.VALUES.get("Integer:" + StringConstants.KEY_CONFIG_POSITION)); // "b" stays selected
    }

    @Test
    public void reboundRowShowsOnlyItsOwnRemark() {
        ConfigList list = open(); // the entries' one hidden field is also their remark
        RecyclerView rows = list.dragListView.getRecyclerView();
        RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(0));
        // The first entry's field "0.1" is not empty, so its remark shows.
        assertEquals(View.VISIBLE, row.itemView.findViewById(ViewIds.remarkText).getVisibility());
        list.itemAdapter.getItemList().add(new androidx.core.util.Pair<>(3L, "{\"\":\"\"}")); // no remark
        // Binding an entry with an empty remark into row 0's holder proves the remark is hidden
        // rather than kept from the previous binding.
        list.itemAdapter.onBindViewHolder(row, 3); // the row recycled for it
        assertEquals(View.GONE, row.itemView.findViewById(ViewIds.remarkText).getVisibility());
    }

    @Test
    public void searchFiltersTheRows() {
        ConfigList list = open();
        list.searchInput.setText("0.2");
        // "0.2" matches "0.2" and "0.25" but not "0.1", so two rows remain.
        assertEquals(2, list.itemAdapter.getItemCount());
        list.findViewById(ViewIds.clear_search_button).performClick();
        assertEquals(3, list.itemAdapter.getItemCount());
    }

    @Test
    public void addThroughTheConfigDialogStoresTheNewEntry() throws Exception {
        ConfigList list = open();
        // Item 1 of the top menu opens the config form.
        list.findViewById(ViewIds.menu_button).performClick();
        pick(1);
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        // protocol 4 hides the path field; picking another protocol shows it again
        android.widget.Spinner protocol = form.findViewById(ViewIds.protocolSpinner);
        for (int position : new int[]{4, 2}) {
            protocol.setSelection(position);
            // 100 ms lets the spinner's selection callback run before the next pick.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, form.findViewById(ViewIds.pathLayout).getVisibility());
        form.findViewById(ViewIds.saveButton).performClick();
        // Saving appends one entry to the three stored: 4.
        assertEquals(4, stored().length());
    }

    /**
     * The network group's rows (adapter mode 1): its entries carry the hidden flag that makes them editable, which the
     * config group's entries cannot carry here (their one hidden field is also their type number). The screen shows
     * them through a mode-1 adapter with its own listener; every change is stored under group ""'s key.
     */
    private ConfigList openNetworks() throws Exception {
        // Stored before the screen opens, so the screen sees the flag from its start.
        TypedPrefsApp.VALUES.put("Boolean:" + StringConstants.KEY_MENU_ENABLED, true);
        ConfigList list = open();
        java.util.ArrayList items = new java.util.ArrayList();
        for (String t : new String[]{"x", "y", "z"})
            items.add(new androidx.core.util.Pair<>((long) items.size(), "{\"\":true,\"t\":\"" + t + "\"}"));
        ConfigSwipeAdapter networks = new ConfigSwipeAdapter(list, items, unnamed.LayoutIds.item_config, ViewIds.drag_handle, 1);
        // Reuses the screen's listener so row actions reach the screen's own handlers.
        networks.setListener(list.itemAdapter.listener);
        list.itemAdapter = networks;
        list.dragListView.setAdapter(networks, true);
        // Idling lets the RecyclerView lay out the new rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void rowMenuDeletesAnEntry() throws Exception {
        ConfigList list = openNetworks();
        list.dragListView.getRecyclerView().getChildAt(1).findViewById(ViewIds.menuButton).performClick();
        // Item 1 of row y's menu deletes it, leaving "xz".
        pick(1);
        assertEquals("xz", tags(stored()));
    }

    @Test
    public void rowMenuEditsAnEntry() throws Exception {
        ConfigList list = openNetworks();
        list.dragListView.getRecyclerView().getChildAt(1).findViewById(ViewIds.menuButton).performClick();
        // Item 0 of the row menu opens the edit form.
        pick(0);
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) form.findViewById(ViewIds.levelSpinner)).setSelection(1); // a type-0 server needs one
        form.findViewById(ViewIds.saveButton).performClick();
        // the form's fields all go under the one hidden key "" here; its last value replaces the flag (true)
        assertEquals("xyz", tags(stored()));
        assertEquals("", stored().getJSONObject(1).get(""));
    }

    @Test
    public void shareThenImportAppendsTheEntry() throws Exception {
        ConfigList list = openNetworks();
        list.dragListView.getRecyclerView().getChildAt(2).findViewById(ViewIds.menuButton).performClick();
        // Set before the share pick, so the share step and the later import both get the
        // clipboard; importing appends a copy of "z", giving "xyzz".
        list.hiddenService = CLIPBOARD_SERVICE;
        pick(2);
        list.findViewById(ViewIds.menu_button).performClick();
        pick(2);
        System.out.println("CLIP " + ((android.content.ClipboardManager) list.getSystemService(CLIPBOARD_SERVICE)).getPrimaryClip() + " TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("xyzz", tags(stored()));
    }
}
