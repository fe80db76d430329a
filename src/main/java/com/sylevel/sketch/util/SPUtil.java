/*
 * Reads and writes boolean flags in the private shared preferences file named by NAME.
 */
package com.sylevel.sketch.util;

import android.content.Context;

/**
 * Flags kept in the board's shared preferences.
 */
public class SPUtil {

    private static final String NAME = "sketch";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a getBoolean right after already sees the
        // new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
