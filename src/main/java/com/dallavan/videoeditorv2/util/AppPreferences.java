/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance, storing and
 * reading String, Boolean, Float, Integer and Long values under string keys. Reads choose the
 * typed getter from the requested class. Writes choose it from the runtime type of the value, and
 * every write goes through an editor that is applied asynchronously.
 */
package com.dallavan.videoeditorv2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dallavan.videoeditorv2.application.MyApplication;

public class AppPreferences {
    private static final String PREFS_NAME = "share_prefsss";
    private static AppPreferences instance = null;
    /**
     * This is resolved when the single instance is built, so the application object must already
     * exist at the first getInstance call.
     */
    private SharedPreferences preferences = MyApplication.getInstance()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    private AppPreferences() {

    }

    public static AppPreferences getInstance() {
        if (instance == null)
            instance = new AppPreferences();
        return instance;
    }

    /**
     * Returns the stored value, or the type's zero default ("", false or 0); any other class gives
     * null. A key stored under a different type makes the platform getter throw
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> clazz) {
        if (clazz == String.class)
            return (T) preferences.getString(key, "");
        if (clazz == Boolean.class)
            return (T) (Boolean) preferences.getBoolean(key, false);
        if (clazz == Float.class)
            return (T) (Float) preferences.getFloat(key, 0);
        if (clazz == Integer.class)
            return (T) (Integer) preferences.getInt(key, 0);
        if (clazz == Long.class)
            return (T) (Long) preferences.getLong(key, 0);
        return null;
    }

    /**
     * defaultValue is unboxed for Boolean, Float, Integer and Long, so passing null for those
     * types throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getWithDefault(String key, Class<T> clazz, T defaultValue) {
        if (clazz == String.class)
            return (T) preferences.getString(key, (String) defaultValue);
        if (clazz == Boolean.class)
            return (T) (Boolean) preferences.getBoolean(key, (Boolean) defaultValue);
        if (clazz == Float.class)
            return (T) (Float) preferences.getFloat(key, (Float) defaultValue);
        if (clazz == Integer.class)
            return (T) (Integer) preferences.getInt(key, (Integer) defaultValue);
        if (clazz == Long.class)
            return (T) (Long) preferences.getLong(key, (Long) defaultValue);
        return null;
    }

    /**
     * A null value, or a value of any other type, matches no branch; the empty edit is still
     * applied and changes nothing.
     */
    public <T> void put(String key, T value) {
        Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    public void remove(String key) {
        Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

}
