/*
 * Wraps one private SharedPreferences file that is opened once, at construction. Every single put
 * opens its own editor and applies it, so the value is visible at once in memory and is written to
 * disk in the background. putAll and remove group several keys into one edit. registerKeys copies
 * the listed keys from the default preferences file without overwriting; reads made after it see
 * the copied values at once, because apply updates memory first.
 */
package preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ActivityMonitor;

import java.util.Map;
import java.util.Set;

/**
 * A named SharedPreferences file of the application (opened through the application that
 * ActivityMonitor holds), with typed reads and writes that are applied at once.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(String name) {
        preferences = ActivityMonitor.getInstance().getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        // The returned set belongs to SharedPreferences and must not be modified; copy it before
        // changing it.
        return preferences.getStringSet(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply returns at once and does not report a failed disk write.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Writes every entry in one edit; values are stored by their type (Boolean, Integer, Long, Float, string set, else text). */
    public void putAll(Map<String, ?> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            // The instanceof checks decide how each value is typed on write.
            if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
            else if (value instanceof Set) editor.putStringSet(entry.getKey(), (Set<String>) value);
            else editor.putString(entry.getKey(), value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Takes these keys over from the application's default preferences file (where older versions
     * kept them), for each key this store has no value for yet.
     */
    public void registerKeys(String... keys) {
        SharedPreferences old = android.preference.PreferenceManager.getDefaultSharedPreferences(ActivityMonitor.getInstance().getApplication());
        Map<String, Object> values = new java.util.HashMap<>();
        for (String key : keys) {
            // getAll builds a fresh copy of the old file for each copied key. The values keep
            // their stored type, so putAll writes a Long or a string set back as the same type.
            if (!preferences.contains(key) && old.contains(key)) values.put(key, old.getAll().get(key));
        }
        // With nothing to copy, an empty edit is still applied.
        putAll(values);
    }

    public void remove(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
