package com.fenvabex.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The application's package name and version.
 */
public final class AppInfoUtils {

    public static String getPackageName() {
        return AppHelper.getApplication().getPackageName();
    }

    /** Returns the version code, or 0 when the package cannot be read. */
    public static long getVersionCode() {
        try {
            PackageInfo info = AppHelper.getApplication().getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode exists from API 28. Before that the int versionCode is widened,
            // so 42 becomes 42L.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
