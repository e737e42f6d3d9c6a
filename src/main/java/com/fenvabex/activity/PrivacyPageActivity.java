/*
 * Entry screen that shows the privacy dialog on first launch, stores the answer through PPManager,
 * and then forwards to the app's splash activity if one resolves, else to AppActivity. A launcher
 * start that arrives when this activity is not the task root skips the dialog. The launching
 * intent's extras stay in a static field for later screens. The navigation bar is hidden again on
 * create, resume and focus change, because the system can reveal it.
 */
package com.fenvabex.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.fenvabex.AppActivity;
import com.fenvabex.dialog.PrivacyDialogFragment;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.LogUtils;

/**
 * 隐私协议页面
 * <p>
 * 首先弹出隐私协议弹窗，同意或拒绝后，跳转到下一个页面。
 */
public class PrivacyPageActivity extends FragmentActivity implements PrivacyDialogFragment.IPrivacyAgreementCallback {
    private static final String TAG = "PrivacyPageActivity";
    /**
     * Static, and overwritten by every onCreate, so it holds the extras of the latest launch.
     */
    private static Bundle intentExtras;
    public static Bundle getIntentExtras() {
        return intentExtras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentExtras = getIntent().getExtras();

        // With extras the app still moves on to the next screen; without them this activity only
        // closes.
        if (isInvalidIntent()) {
            LogUtils.D("app intent is invalid. ");
            if (intentExtras != null) {
                toNextActivity();
            } else {
                finish();
            }
            return;
        }

        hideNavigation(getWindow());
        if (PPManager.alreadyAuthorized()) {
            toNextActivity();
        } else {
            // The user's choice comes back through onAction.
            PrivacyDialogFragment.show(getFragmentManager(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigation(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavigation(getWindow());
    }

    @Override
    public void onAction(int action) {
        // Any action other than POLICY_GRANTED is stored as a denial, and both paths continue into
        // the app. Tracking is started only after consent.
        if (action == PPManager.POLICY_GRANTED) {
            PPManager.update(this, PPManager.POLICY_GRANTED);
            FenvabexTracking.init(getApplicationContext());
            toNextActivity();

        } else {
            PPManager.update(this, PPManager.POLICY_DENIED);
            toNextActivity();
        }
    }

    /**
     * Declare if the intent is invalid.
     *
     * @return true if invalid, otherwise false.
     */
    protected boolean isInvalidIntent() {
        boolean invalid = false;
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // The intent is invalid only when all three hold: not task root, the launcher
            // category, and the main action.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                invalid = true;
            }
        }
        return invalid;
    }

    private void exitGame() {
        AppHelper.exitApp();
    }

    /** 跳转到下一个Activity */
    private void toNextActivity() {
        // Stops a second call after finish() from starting another activity.
        if (isFinishing()) {
            return;
        }

        // Implicit intent whose action is the package name plus ".splash_activity".
        Intent intent = new Intent(getPackageName() + ".splash_activity");
        if (ActivityUtils.specifiedActivityAvailable(intent)) {//是否有原先的Activity存在
            startActivity(intent);
        } else {
            intent = new Intent(this, AppActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private static void hideNavigation(Window window) {
        if (window != null) {
            View decorView = window.getDecorView();
            // The immersive sticky flag needs API 19, so older devices get no flags at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            }
        }
    }
}
