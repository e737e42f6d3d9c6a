package com.fenvabex.mdidsupport;

import android.content.Context;

/**
 * STAND-IN for the device-id (MDID) service, which is not available here. It keeps the context
 * and asks no device for an id.
 */
public final class MdidSupport {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
