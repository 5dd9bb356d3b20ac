/*
 * Holds a list row's key and index, both fixed at construction, with no setters.
 */
package unnamed;

/** One row of the config list: the entry's key and its index in the stored list. */
public class ConfigEntry {
    private final String key;
    private final int index;

    public ConfigEntry(String key, int index) {
        this.key = key;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }
}
