package com.fenvabex.utils;

import android.app.Application;

/**
 * Keeps the application for the helpers of this package.
 */
public final class AppHelper {
    private static Application application;

    /**
     * Must run before any helper in this package is used; until then getApplication returns null.
     */
    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /** Ends the process. */
    public static void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
