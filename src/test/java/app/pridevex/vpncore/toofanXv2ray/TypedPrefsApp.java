/*
 * Routes every preferences file whose name ends in "_app" to one in-memory store, and any other
 * file to the normal one. Values live in the static VALUES map under "TypeName:key", so
 * putInt("k", 1) and putString("k", "a") become Integer:k and String:k, and both remain readable.
 * Edits take effect at once, commit and apply add nothing, listeners are never called, and the map
 * lasts across tests until a test clears it.
 */
package app.pridevex.vpncore.toofanXv2ray;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app for tests whose code keeps values under hidden keys: here every hidden key is "", so a list, a number and
 * a flag stored under their own names in the app land on one key and overwrite each other. The app's store keeps
 * one value per key AND type, so each stays readable as what it was stored as (values of one type still collide).
 */
public class TypedPrefsApp extends PrideVexApplication {
    public static final Map<String, Object> VALUES = new HashMap<>();

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Only file names ending in _app come here; any other name keeps Robolectric's own store.
        return name.endsWith("_app") ? PREFS : super.getSharedPreferences(name, mode);
    }

    private static Object get(String key, Class<?> type, Object fallback) {
        // getSimpleName gives String, Set, Integer, Long, Float or Boolean. putStringSet and
        // getStringSet both use Set.class, so they meet under Set:key.
        Object value = VALUES.get(type.getSimpleName() + ":" + key);
        // A stored null counts as absent, so the caller's fallback comes back.
        return value != null ? value : fallback;
    }

    private static final SharedPreferences PREFS = new SharedPreferences() {
        // getAll hands out the live map with its type-prefixed keys, not the plain keys a real
        // store would list.
        public Map<String, ?> getAll() { return VALUES; }
        public String getString(String k, String d) { return (String) get(k, String.class, d); }
        @SuppressWarnings("unchecked")
        public Set<String> getStringSet(String k, Set<String> d) { return (Set<String>) get(k, Set.class, d); }
        // The number and flag getters cast and unbox. A stored entry always has the type its
        // prefix names, because only the typed put methods write the map.
        public int getInt(String k, int d) { return (Integer) get(k, Integer.class, d); }
        public long getLong(String k, long d) { return (Long) get(k, Long.class, d); }
        public float getFloat(String k, float d) { return (Float) get(k, Float.class, d); }
        public boolean getBoolean(String k, boolean d) { return (Boolean) get(k, Boolean.class, d); }
        // Matches by the suffix ":" + k, so it finds the key stored under any type.
        public boolean contains(String k) { return VALUES.keySet().stream().anyMatch(s -> s.endsWith(":" + k)); }
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { }
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { }
        public Editor edit() {
            return new Editor() {
                private Editor put(String k, Class<?> type, Object v) { VALUES.put(type.getSimpleName() + ":" + k, v); return this; }
                public Editor putString(String k, String v) { return put(k, String.class, v); }
                public Editor putStringSet(String k, Set<String> v) { return put(k, Set.class, v); }
                public Editor putInt(String k, int v) { return put(k, Integer.class, v); }
                public Editor putLong(String k, long v) { return put(k, Long.class, v); }
                public Editor putFloat(String k, float v) { return put(k, Float.class, v); }
                public Editor putBoolean(String k, boolean v) { return put(k, Boolean.class, v); }
                // Removes the key under every type at once, not just one.
                public Editor remove(String k) { VALUES.keySet().removeIf(s -> s.endsWith(":" + k)); return this; }
                // Empties the whole shared map, including values written by any other file routed
                // here.
                public Editor clear() { VALUES.clear(); return this; }
                // Reports success, since every put has already written to VALUES.
                public boolean commit() { return true; }
                public void apply() { }
            };
        }
    };
}
