/*
 * Calls MyApplication.onCreate() a second time with extra manifest meta-data to check startup.
 * Modules named with "game_module" entries are registered and told of application creation,
 * built-in modules are present, a saved consent status is loaded, and the tracking device-id
 * source follows FENVABEX_CHANNEL. Meta-data is changed through the package manager's mutable
 * package info, so onCreate reads the added entries.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.fenvabex.activity.PPManager;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.channels.ChannelsFeature;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.modules.MoreGameModule;
import com.fenvabex.statistics.FenvabexTracking;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /**
     * Returns the package's live meta-data Bundle, so putString on it changes what the next
     * onCreate reads.
     */
    private static Bundle metaData() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    @Test
    public void onCreateRegistersModulesLoadsConsentAndStartsLibraries() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        metaData().putString(RecordingModule.Second.class.getName(), "game_module");
        metaData().putString(RecordingModule.class.getName(), "game_module");
        app.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit()
                .putInt("privacy_policy_status", PPManager.POLICY_DENIED).commit();
        // Captured before onCreate so the wait below can tell that a new feature switch replaced
        // it.
        ChannelsFeature before = app.getGameFeatureSwitch();
        List<AdManager> told = new ArrayList<>();
        // The listener adds the manager when initialisation finishes, so a non-empty list means
        // the notice came.
        AdManager.get().addOnInitializeFinishListener(told::add);
        // Drops calls recorded when Robolectric first created the application, so only this
        // onCreate counts.
        RecordingModule.CALLS.clear();

        app.onCreate();

        // The expected list follows getGameModules order rather than the order of the putString
        // calls, so the test does not depend on registration order.
        List<String> expected = new ArrayList<>();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            if (module instanceof RecordingModule) {
                expected.add(module.getClass().getSimpleName() + ".applicationCreate");
            }
        }
        // Exactly two recording modules: RecordingModule and its subclass Second.
        assertEquals(2, expected.size());
        // Each recording module got applicationCreate once, in module-list order, and no other
        // call.
        assertEquals(expected, RecordingModule.CALLS);
        assertTrue(ModuleProvider.get().getGameModules().contains(ModuleProvider.get().getGameModule(MainModule.class)));
        assertTrue(ModuleProvider.get().getGameModules().contains(ModuleProvider.get().getGameModule(MoreGameModule.class)));
        assertEquals(PPManager.POLICY_DENIED, PPManager.getStatus());
        // With the default channel the source must be 0; the next test sets GOOGLE_PLAY and
        // expects 1.
        assertEquals(0, FenvabexTracking.getDeviceIdSource());
        // Both results arrive asynchronously, so this pumps the main looper for up to 10 s until
        // both hold.
        StandIns.idleUntil(() -> app.getGameFeatureSwitch() != before && !told.isEmpty());
        assertNotSame(before, app.getGameFeatureSwitch());
    }

    @Test
    public void foreignChannelTracksWithTheOtherDeviceIdSource() {
        metaData().putString("FENVABEX_CHANNEL", "GOOGLE_PLAY");
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(1, FenvabexTracking.getDeviceIdSource());
    }
}
