/*
 * DetailDialog calls this with the entry it built on a successful save.
 */
package unnamed;

import org.json.JSONObject;

/** Receives the entry that a config dialog built when its save button was pressed. */
public interface ConfigCallback {
    void onConfigSaved(JSONObject config);
}
