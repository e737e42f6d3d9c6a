package com.fenvabex.libpromo;

import android.content.Context;

/**
 * STAND-IN for the studio's promotion-ads SDK, which is not available here. It takes its calls
 * and sends nothing.
 */
public final class PromoteSDK {

    public static void setDebugModule(boolean debug) {
    }

    public static void init(Context ctx) {
    }

    public static void privacyPolicyStatus(int status) {
    }
}
