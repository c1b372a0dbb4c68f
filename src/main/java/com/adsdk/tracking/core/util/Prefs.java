/*
 * Static helpers that read any value from, and write string values to, a private SharedPreferences
 * file named on each call.
 */
package com.adsdk.tracking.core.util;

import android.content.Context;

// Values kept in the named SharedPreferences file.
public class Prefs {

    public static Object read(Context context, String fileName, String key, Object defaultValue) {
        // getAll returns values of every type, so the caller must cast; a missing key gives the
        // default.
        Object value = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public static void write(Context context, String fileName, String key, String value) {
        // apply writes asynchronously and reports no failure.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
