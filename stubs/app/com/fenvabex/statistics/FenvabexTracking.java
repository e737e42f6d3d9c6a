package com.fenvabex.statistics;

import android.content.Context;

/**
 * STAND-IN for the studio's tracking service, which is not available here. It keeps what it is
 * given and sends nothing.
 */
public final class FenvabexTracking {
    private static boolean debugModule;
    private static int deviceIdSource;
    private static int privacyPolicyStatus;
    private static Context context;

    public static void setDebugModule(boolean debug) {
        debugModule = debug;
    }

    public static void setDeviceIdSource(int source) {
        deviceIdSource = source;
    }

    public static int getDeviceIdSource() {
        return deviceIdSource;
    }

    public static void privacyPolicyStatus(int status) {
        privacyPolicyStatus = status;
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
