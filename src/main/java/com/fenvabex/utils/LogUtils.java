/*
 * Writes debug lines under one fixed log tag.
 */
package com.fenvabex.utils;

import android.util.Log;

/**
 * The studio's log lines.
 */
public final class LogUtils {
    private static final String TAG = "WJUtilsAndroid";

    public static void D(String msg) {
        Log.d(TAG, msg);
    }
}
