/*
 * Reads and writes single values in one private preferences file, picking the typed getter or
 * setter from the runtime type of the default or the value. get and put handle the same four boxed
 * types, and put keeps anything else as text.
 */
package com.ixmera.android.aqlite.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences. get reads a value of the default's type and answers the default
 * when the key is missing; put stores a String, Integer, Boolean, Float or Long.
 */
public class SPUtil {
    private static final String FILE = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The default's runtime type chooses the getter, so it must match the stored value's type,
     * because SharedPreferences getters throw ClassCastException on a mismatch.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Any other default is cast to String here, so it must be a String or null; a null default
        // answers null for a missing key.
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value is stored as the text null, and any other unlisted type as its
            // String.valueOf text.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }
}
