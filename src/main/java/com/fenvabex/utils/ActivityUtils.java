/*
 * Checks whether any installed activity can handle an intent.
 */
package com.fenvabex.utils;

import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Activity look-ups.
 */
public final class ActivityUtils {

    /** Whether an activity answers the intent. */
    public static boolean specifiedActivityAvailable(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT; AppHelper.init
        // must have run first or the application is null.
        return !AppHelper.getApplication().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
