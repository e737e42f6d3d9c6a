/*
 * Checks the current channel and how Channels classifies channel strings as legal or foreign.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvabex.channels.Channels;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void currentLegalAndForeignChannel() {
        assertEquals("TAPTAP", Channels.getCurrentChannel());
        assertTrue(Channels.isLegalChannel("MD_TAPTAP"));
        assertTrue(Channels.isLegalChannel("GOOGLE_PLAY"));
        // matched on the value, not the constant's name
        assertFalse(Channels.isLegalChannel("GOOGLEPLAY"));
        // A null channel counts as not legal rather than raising an error.
        assertFalse(Channels.isLegalChannel(null));
        assertTrue(Channels.isForeignChannel("GOOGLE_PLAY"));
        // Neither the current channel nor the "MD_" prefixed one counts as foreign.
        assertFalse(Channels.isForeignChannel("TAPTAP"));
        assertFalse(Channels.isForeignChannel("MD_OPPO"));
    }
}
