/*
 * Feeds a list of asset file names to a Spinner, with the platform's stock layouts for the closed
 * view and for the drop-down rows.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** Spinner adapter over the names of asset files. */
public class AssetListAdapter extends ArrayAdapter<String> {

    public AssetListAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
