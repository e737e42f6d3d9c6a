/*
 * Drives AppActivity through Robolectric and checks three things: every lifecycle and result
 * callback reaches the registered modules in provider order, the provider drops the activity after
 * destroy, and the notch values are written after a delay.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvabex.jni.ChannelUtils;
import com.fenvabex.modules.ModuleProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Before
    public void registerRecorder() {
        // getGameModule creates each module only on its first request, so these calls before each
        // test reuse the same instances; CALLS is then cleared so that only this test's calls
        // count.
        ModuleProvider.get().getGameModule(RecordingModule.class);
        ModuleProvider.get().getGameModule(RecordingModule.Second.class);
        RecordingModule.CALLS.clear();
    }

    @Test
    public void lifecycleReachesEveryModuleAndTheProviderIsRecycledAfterDestroy() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertSame(controller.get(), ModuleProvider.get().activity);
        controller.pause().stop().destroy();

        // RecordingModule comes before Second in every pair; its class name is a prefix of the
        // nested class's name, so it also sorts first by name.
        assertEquals(Arrays.asList("RecordingModule.activityCreate", "Second.activityCreate",
                "RecordingModule.activityResume", "Second.activityResume", "RecordingModule.activityPause",
                "Second.activityPause", "RecordingModule.activityDestroy", "Second.activityDestroy"),
                RecordingModule.CALLS);
        // recycle only clears activity, so the modules stay registered after destroy.
        assertNull(ModuleProvider.get().activity);
        assertTrue(ModuleProvider.get().getGameModules().stream().anyMatch(m -> m instanceof RecordingModule));
    }

    @Test
    public void activityAndPermissionResultsReachEveryModule() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Cleared after setup so that only the two result calls are recorded.
        RecordingModule.CALLS.clear();
        activity.onActivityResult(7, 0, null);
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        assertEquals(Arrays.asList("RecordingModule.activityResult 7", "Second.activityResult 7",
                "RecordingModule.permissionsResult 8", "Second.permissionsResult 8"), RecordingModule.CALLS);
    }

    @Test
    public void notchFlagsAreWrittenOnlyAfterThreeSeconds() {
        ChannelUtils.isNotchScreen = true;
        ChannelUtils.notchProperties = "0,0,1,1";
        Robolectric.buildActivity(AppActivity.class).setup();
        // At 2.9 s the flag still holds the value set above; after 200 ms more, 3.1 s in all, it
        // has been rewritten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(ChannelUtils.isNotchScreen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // this screen has no cutout: no notch, and the properties stay as they were
        assertFalse(ChannelUtils.isNotchScreen);
        assertEquals("0,0,1,1", ChannelUtils.notchProperties);
    }
}
