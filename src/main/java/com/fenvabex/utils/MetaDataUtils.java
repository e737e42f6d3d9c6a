package com.fenvabex.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's manifest meta-data.
 */
public final class MetaDataUtils {

    /** Returns the string value of the key, or null when it is missing. */
    public static String getStringValue(String key) {
        try {
            ApplicationInfo info = AppHelper.getApplication().getPackageManager()
                    .getApplicationInfo(AppInfoUtils.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. getString returns
            // null for a missing key or a value that isn't a string.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
