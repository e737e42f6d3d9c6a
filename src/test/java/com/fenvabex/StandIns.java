package com.fenvabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvabex.stubs.AdServerStandIn;
import com.fenvabex.stubs.RedeemServerStandIn;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Test helper: the stand-in servers, up before MyApplication is created, and main-looper waits. */
final class StandIns {
    private static boolean started;

    /** Starts both stand-ins once; call from @BeforeClass, before Robolectric creates the app. */
    static synchronized void start() throws Exception {
        // The flag keeps a second call from starting more servers and repointing the proxy
        // properties; synchronized guards it.
        if (!started) {
            // These paths are resolved against the working directory.
            new AdServerStandIn(Paths.get("stubs", "ad_config.json")).start();
            new RedeemServerStandIn(Paths.get("stubs", "redeem_codes.txt")).start();
            started = true;
        }
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 10,000 ms from now.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives network threads time to post their answers between idles.
            Thread.sleep(10);
        }
    }

    /** Runs the body with the given proxy property pointing at a port where nothing listens. */
    static void withDeadProxy(String property, ThrowingRunnable body) throws Exception {
        String port = System.getProperty(property);
        // Port 0 picks a free port, and closing the socket leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(property, String.valueOf(socket.getLocalPort()));
        }
        try {
            body.run();
        } finally {
            System.setProperty(property, port);
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    private StandIns() { }
}
