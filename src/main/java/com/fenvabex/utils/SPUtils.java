/*
 * Reads and writes strings in one private preferences file, reached through the application kept
 * by AppHelper.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's SharedPreferences.
 */
public final class SPUtils {
    private static final String NAME = "fenvabex_sp";
    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return AppHelper.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after this sees the new value.
        preferences().edit().putString(key, value).apply();
    }
}
