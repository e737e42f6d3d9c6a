package com.fenvabex.statistics;

import android.content.Context;

/**
 * STAND-IN for the studio's tracking service, which is not available here. It keeps the device-id
 * source and whether it was initialised, and sends nothing.
 */
public final class FenvabexTracking {
    private static int deviceIdSource;
    private static Context context;

    public static void setDebugModule(boolean debug) {
    }

    public static void setDeviceIdSource(int source) {
        deviceIdSource = source;
    }

    public static int getDeviceIdSource() {
        return deviceIdSource;
    }

    public static void privacyPolicyStatus(int status) {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
