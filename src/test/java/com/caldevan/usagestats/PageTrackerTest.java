/*
 * Robolectric test that drives PageTracker through two overlapping pages and checks, in order, the
 * app-state and page events a listener receives. Referrers, durations and the once-only foreground
 * and background reports all show in the single list it compares.
 */
package com.caldevan.usagestats;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageTrackerTest {

    private final List<String> log = new ArrayList<>();

    @Test
    public void reportsReferrerDurationAndAppStateChanges() {
        PageTracker tracker = new PageTracker();
        tracker.addListener(new StatsListener() {
            @Override
            public void onForeground() {
                log.add("foreground");
            }

            @Override
            public void onPageStart(String pageName, String lastName) {
                log.add("start " + pageName + " from " + lastName);
            }

            @Override
            public void onPageStop(String pageName, String lastName, String duration) {
                log.add("stop " + pageName + " from " + lastName + " after " + duration);
            }

            @Override
            public void onBackground() {
                log.add("background");
            }
        });
        tracker.createPage("Home");
        tracker.resumePage("Home");
        tracker.createPage("Register");
        tracker.resumePage("Register");
        // Under Robolectric this advances the simulated clock by exactly 250 ms, so both durations
        // come out as "250"; both pages were resumed at the same instant.
        SystemClock.sleep(250);
        tracker.stopPage("Home");
        tracker.stopPage("Register");
        // A second stop of the same page adds nothing to the log.
        tracker.stopPage("Register");
        tracker.destroyPage("Register");
        tracker.destroyPage("Home");

        // Home has no referrer, so lastName is null; Register's referrer is Home. Background is
        // logged once, by the time both pages are destroyed.
        assertEquals(Arrays.asList("foreground", "start Home from null", "start Register from Home",
                "stop Home from null after 250", "stop Register from Home after 250", "background"), log);
    }
}
