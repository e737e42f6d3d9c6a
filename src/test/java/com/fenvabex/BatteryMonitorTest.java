/*
 * Checks BatteryMonitor's readings when no battery data has arrived, and the size limit of its
 * private level history.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;

import app.battery.BatteryMonitor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void readingsAreUnknownAndHistoryKeepsTheTenNewestPastTwenty() throws Exception {
        BatteryMonitor monitor = BatteryMonitor.getInstance(RuntimeEnvironment.getApplication());
        // the broadcast names are hidden strings, so nothing answers: every reading is -1
        assertEquals(-1, monitor.isCharging());
        assertEquals(-1, monitor.getBatteryPercent());
        assertEquals("-1", monitor.getPercentText());
        // The expected sample is written as -1 * 10000 - 1, that is -10001.
        assertEquals(Integer.valueOf(-1 * 10000 - 1), monitor.getCurrentSample());

        // levelHistory is private, so the test reaches it by reflection and clears it to start
        // from a known state.
        Field field = BatteryMonitor.class.getDeclaredField("levelHistory");
        field.setAccessible(true);
        ((List<?>) field.get(monitor)).clear();
        for (int i = 0; i < 20; i++) {
            monitor.recordLevel();
        }
        assertEquals(20, ((List<?>) field.get(monitor)).size());
        // The 21st record cuts the list from 20 entries down to 10, and getRecentLevels then
        // returns 10 values.
        monitor.recordLevel();
        assertEquals(10, ((List<?>) field.get(monitor)).size());
        assertEquals(10, monitor.getRecentLevels().length);
    }
}
