/*
 * Wraps one private SharedPreferences file in overloaded getters and setters. The type of the
 * default or the value picks the overload, so getValue(key, 0) reads an int and getValue(key,
 * false) a boolean. Each setter uses apply, which updates memory at once and writes to disk later.
 */
package jedi.force.batterylightsaber;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeSet;

/**
 * Typed access to the SharedPreferences of one name, such as BATTERY_SETTINGS.
 */
public class Preferences {

    private final SharedPreferences prefs;

    public Preferences(String name, Context context) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getValue(String key, int defValue) {
        // getInt throws ClassCastException when the key holds another type, so a key must keep one
        // type across calls.
        return prefs.getInt(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Returns a copy that the caller may change.
     */
    public Set<String> getValue(String key, Set<String> defValue) {
        // The TreeSet also sorts the strings; defValue must not be null for a missing key, since
        // new TreeSet(null) throws.
        return new TreeSet<String>(prefs.getStringSet(key, defValue));
    }

    public void setValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setValue(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }
}
