/*
 * Wraps a SharedPreferences instance with typed getters and setters for booleans and strings, plus
 * keyed variants that store under a composite key that buildKey makes from an id and a key name. A
 * static block loads a native library, and the class declares native string functions that library
 * implements. Reads return the given default, or null, when the stored value has another type, by
 * catching the ClassCastException SharedPreferences throws. Writes go through apply(), so they
 * show in memory at once and reach disk asynchronously.
 */
package app.pridevex.vpncore.toofanXv2ray.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.StringDecoder;
import unnamed.TextUtil;

public class PrefUtil {
    public static final String keyPrefix = StringDecoder.decode("", "");
    static { System.loadLibrary(StringDecoder.decode("", "")); }
    /**
     * Implemented in the library loaded by the static block, which runs on first use of the class,
     * before any of these can be called.
     */
    public static native String Ap(String data, String key);
    public static native String DeEx(String data);
    public static native String EnEx(String data);
    public static native String Nx(String data, String key);
    public static native String PbX(String data, String key);
    public static native String aBx(Context context);
    public static native String aX(Context context);
    public static native String dX(String data);
    public static native String deS(String data);
    public static native String eX(String data);
    public static native String enS(String data);
    public static native String sEn(String data, String key);
    public static native String sN(String data, String key);
    public static native String xO(String data, String key);
    public static native String xQ(String data, String key);

    public final SharedPreferences prefs;

    public Object owner = null;


    public PrefUtil(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Removes the id exactly as given; values written with putKeyedString need removeKeyed
     * instead.
     */
    public void remove(final String id) {
        final SharedPreferences.Editor prefsEdit = prefs.edit();
        String.format(StringDecoder.decode("", ""), id);
        prefsEdit.remove(id);
        prefsEdit.apply();
    }

    /**
     * Uses the same buildKey as putKeyedString and getKeyedString, so it removes exactly the entry
     * they wrote and read.
     */
    public void removeKeyed(final String id, final String keyName) {
        final SharedPreferences.Editor prefsEdit = prefs.edit();
        final String key = buildKey(id, keyName);
        String.format(StringDecoder.decode("", ""), key);
        prefsEdit.remove(key);
        prefsEdit.apply();
    }

    public boolean getBoolean(final String id, final boolean dflt) {
        try {
            // Throws ClassCastException when the entry exists but is not a boolean, which is
            // turned into the default below.
            final boolean val = prefs.getBoolean(id, dflt);
            String.format(StringDecoder.decode("", ""), id, Boolean.valueOf(val));
            return val;
        } catch (final ClassCastException e) {
            String.format(StringDecoder.decode("", ""), id);
            return dflt;
        }
    }

    public String getString(final String id) {
        try {
            // Null when nothing is stored under the id.
            final String s = prefs.getString(id, null);
            String.format(StringDecoder.decode("", ""), id, s);
            return s;
        } catch (final ClassCastException e) {
            String.format(StringDecoder.decode("", ""), id);
            return null;
        }
    }

    public String getKeyedString(final String id, final String keyName) {
        try {
            final String key = buildKey(id, keyName);
            // Looks up the composite key, so a value stored with putString under the bare id is
            // not found here.
            String s = prefs.getString(key, null);
            String.format(StringDecoder.decode("", ""), owner, s);
            return s;
        } catch (final ClassCastException e) {
            StringDecoder.decode("", "");
            return null;
        }
    }

    /**
     * Builds the key under which keyed string values are stored.
     *
     * @param keyName name of the key to use
     */
    public final String buildKey(final String id, final String keyName) {
        // keyName is the first format argument and id the second; every keyed read, write and
        // remove goes through here, so they all agree on the key.
        return String.format(StringDecoder.decode("", ""), keyName, id);
    }

    public void putBoolean(final String id, final boolean val) {
        final SharedPreferences.Editor prefsEdit = prefs.edit();
        // Overwrites any earlier value of any type under the same id.
        prefsEdit.putBoolean(id, val);
        String.format(StringDecoder.decode("", ""), id, Boolean.valueOf(val));
        prefsEdit.apply();
    }

    public void putString(final String key, final String data) {
        final SharedPreferences.Editor prefsEdit = prefs.edit();
        // The key is stored as given, with no prefix or keyed composition.
        prefsEdit.putString(key, data);
        String.format(StringDecoder.decode("", ""), key, TextUtil.describe(data));
        prefsEdit.apply();
    }

    public void putKeyedString(final String id, final String keyName, final String val) {
        final SharedPreferences.Editor prefsEdit = prefs.edit();
        final String key = buildKey(id, keyName);
        String.format(StringDecoder.decode("", ""), key, val);
        // Stores under the composite key from buildKey; a null val removes the entry in
        // SharedPreferences.
        prefsEdit.putString(key, val);
        prefsEdit.apply();
    }
}
