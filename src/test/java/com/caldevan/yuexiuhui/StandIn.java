/*
 * Shared by the activity tests. start fills the static server field that the tests later read for
 * sent codes and for setDown, so start has to run first, here from each class's @BeforeClass.
 * dialog scans the activity's fragments for the first one of the given type. waitFor lets a test
 * block until asynchronous work has reached the UI.
 */
package com.caldevan.yuexiuhui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper: the stand-in server, with the app's settings pointed at it before the app's classes
 * read them; the dialog an activity shows; and a wait that keeps the main looper running while the io threads answer.
 */
public final class StandIn {
    /**
     * This field is static and set only by start, so it is null until start has run.
     */
    public static StandInServer server;

    public static StandInServer start() throws IOException {
        server = StandInServer.start(StandInServer.DATA_FILE);
        System.setProperty("yuexiuhui.api.host", server.url());
        System.setProperty("yuexiuhui.update.host", server.url());
        // The stats property takes the full report path, while the two host properties take the
        // bare server URL.
        System.setProperty("yuexiuhui.stats.url", server.url() + "gather/app/report");
        return server;
    }

    /**
     * The activity's dialog fragment of the given type, or null.
     */
    public static <T extends Fragment> T dialog(Activity activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is ten seconds, and with 20 ms sleeps that allows about 500 polls at most.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper before each check lets results posted from io threads be
            // delivered before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check runs after the deadline, so a condition met during the final sleep still
        // passes and a miss fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
