/*
 * Keeps the user's privacy-policy choice in a static int mirrored to a private preferences file.
 * init must run before getStatus or alreadyAuthorized report a stored choice; until then they see
 * POLICY_UNKNOWN. update and reset change memory and the file together.
 */
package com.fenvabex.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description : Authorization status management
 */
public class PPManager {
    /** unknown */
    public static final int POLICY_UNKNOWN = 0;
    /** Accept the agreement */
    public static final int POLICY_GRANTED = 1;
    /** refuse agreement */
    public static final int POLICY_DENIED = 2;

    /** Agreement status */
    private static final String KEY_STATUS = "privacy_policy_status";
    /** Authorization status */
    private static int status;

    public static int getStatus() {
        return status;
    }

    //判断用户是否授权过
    public static boolean alreadyAuthorized() {
        // A stored POLICY_DENIED also counts as authorized, so a user who refused is not asked
        // again.
        return status != POLICY_UNKNOWN;
    }

    public static void init(Context context) {
        // If the key is absent, the status falls back to POLICY_UNKNOWN.
        status = getSharePreference(context).getInt(KEY_STATUS, POLICY_UNKNOWN);
    }

    static void update(Context context, int policyStatus) {
        status = policyStatus;
        getSharePreference(context).edit().putInt(KEY_STATUS, status).apply();
    }

    static void reset(Context context) {
        status = POLICY_UNKNOWN;
        // The key is removed rather than set to zero, so the next init reads the default.
        getSharePreference(context).edit().remove(KEY_STATUS).apply();
    }

    private static SharedPreferences getSharePreference(Context context) {
        return context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE);
    }
}
