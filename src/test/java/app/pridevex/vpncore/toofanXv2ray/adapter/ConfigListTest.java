package app.pridevex.vpncore.toofanXv2ray.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.pridevex.vpncore.toofanXv2ray.TypedPrefsApp;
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
        static String number = "0";
        boolean opened;

        @Override
        public JSONArray getFilteredConfigs() {
            JSONArray list = super.getFilteredConfigs();
            if (!opened) configGroup = number;
            return list;
        }

        /** Services are asked for by hidden names ("" here): once open, this screen's "" is the input method. */
        @Override
        public Object getSystemService(String name) {
            return super.getSystemService(name.isEmpty() && opened ? INPUT_METHOD_SERVICE : name);
        }
    }

    private ConfigList open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigList.class).putExtra("", "");
        ConfigList list = Robolectric.buildActivity(ConfigList.class, intent).setup().get();
        list.opened = true;
        list.configGroup = "";
        return list;
    }

    /** The stored config list (group "" here); its entries' hidden fields are one key "", read as name and type 0. */
    private static JSONArray stored() throws Exception {
        return new JSONArray((String) TypedPrefsApp.VALUES.get("String:"));
    }

    @Before
    public void setUp() {
        TypedPrefsApp.VALUES.clear();
        TypedPrefsApp.VALUES.put("String:", "[{\"\":\"0.1\",\"t\":\"a\"},{\"\":\"0.2\",\"t\":\"b\"},{\"\":\"0.25\",\"t\":\"c\"}]");
    }

    @Test
    public void showsTheStoredRows() {
        ConfigList list = open();
        RecyclerView rows = list.dragListView.getRecyclerView();
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(3, rows.getChildCount());
    }
}
