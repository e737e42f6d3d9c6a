package com.fenvabex.libpromo;

import android.content.Context;

/**
 * STAND-IN for the studio's promotion-ads SDK, which is not available here. It keeps what it is
 * given and sends nothing.
 */
public final class PromoteSDK {
    private static boolean debugModule;
    private static Context context;
    private static int privacyPolicyStatus;

    public static void setDebugModule(boolean debug) {
        debugModule = debug;
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void privacyPolicyStatus(int status) {
        privacyPolicyStatus = status;
    }
}
