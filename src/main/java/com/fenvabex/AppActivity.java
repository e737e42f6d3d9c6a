/*
 * Hosts the game screen and relays its lifecycle to the game modules. It registers itself with the
 * shared module provider and starts Umeng analytics only when the privacy policy status is
 * granted. It forwards each lifecycle, activity-result and permission callback to every module in
 * the provider's game module list. That list is read once in onCreate and reused by every later
 * callback. Three seconds after creation it checks the window for a display notch and publishes
 * the result through static fields on ChannelUtils.
 */
package com.fenvabex;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;

import com.fenvabex.activity.PPManager;
import com.fenvabex.jni.ChannelUtils;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.NotchUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

public class AppActivity extends GameActivity {

    /**
     * Filled in onCreate and iterated by every later callback, so it is null until onCreate has
     * run.
     */
    private List<IModule> mModules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any module receives onActivityCreate, so modules can reach this activity
        // through the provider.
        ModuleProvider.get().activity = this;
        // Posted to the decor view's handler, so the notch query runs on the UI thread 3000 ms
        // after creation rather than during onCreate.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                configNotchScreen();
            }
        }, 3000);

        // analytics only start once the privacy policy has been accepted
        if (PPManager.getStatus() == PPManager.POLICY_GRANTED) {
            UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);

            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
            // 2 * 60 * 1000 = 120000 ms, a two-minute session continuation window.
            MobclickAgent.setSessionContinueMillis(2 * 60 * 1000);
        }
        // Both SDKs receive the status whether or not it is granted.
        PromoteSDK.privacyPolicyStatus(PPManager.getStatus());
        FenvabexTracking.privacyPolicyStatus(PPManager.getStatus());
        mModules = ModuleProvider.get().getGameModules();
        for (IModule iModule :
                mModules) {
            iModule.onActivityCreate();
        }
    }

    private void configNotchScreen() {
        LogUtils.D("notch screen params request start.");
        boolean notchScreen = NotchUtils.getInstance().isNotchScreen(getWindow());
        Rect rect = NotchUtils.getInstance().getNotchProperties(getWindow());
        LogUtils.D("" + notchScreen + ">>" + rect);
        // The flag is always written, but the properties string is written only for a non-null
        // rect, so any earlier string is kept otherwise.
        ChannelUtils.isNotchScreen = notchScreen;
        if (rect != null) {
            // For example, left 0, top 0, right 1080 and bottom 80 give "0,0,1080,80".
            ChannelUtils.notchProperties = "" + rect.left + "," + rect.top + ","
                    + rect.right + "," + rect.bottom;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied again on every start and every focus change, so the navigation bar is hidden
        // whenever the window comes back.
        GameUtils.hideWindowNavigationBar(getWindow());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameUtils.hideWindowNavigationBar(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The policy status is read again on each call rather than cached from onCreate.
        if (PPManager.getStatus() == PPManager.POLICY_GRANTED) {
            MobclickAgent.onResume(this);
        }
        for (IModule module : mModules) {
            module.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (PPManager.getStatus() == PPManager.POLICY_GRANTED) {
            MobclickAgent.onPause(this);
        }
        for (IModule module : mModules) {
            module.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PPManager.getStatus() == PPManager.POLICY_GRANTED) {
            MobclickAgent.onKillProcess(this);
        }
        for (IModule module : mModules) {
            module.onActivityDestroy();
        }
        // Recycled only after all modules have received onActivityDestroy, so they can still use
        // the provider inside that callback.
        ModuleProvider.get().recycle();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IModule module : mModules) {
            // Every module receives every result, so each one must filter by requestCode itself.
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IModule module : mModules) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
