package com.garrinix.carbon.stats;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.garrinix.carbon.core.AdHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

import server.StubServer;

/** The framework's event tracker, which the app doesn't use: an event reaches the stats host with its fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.garrinix.carbon.fragment.ListHost.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuarkTrackerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
    }

    @Test
    public void quarkTrackerEventReachesTheStatsHostWithItsFields() {
        QuarkTracker tracker = QuarkTracker.getInstance();
        tracker.initQuarkTracker(RuntimeEnvironment.getApplication(), "android", "app-uuid", "https://stats.example/event", "stats.example");
        tracker.send(new QuarkTracker.EventBuilder().setContentId("42").setContentTitle("Evening news")
                .setEventName("share").setEventValue("facebook").build());
        final String expected = "https://stats.example/event?a=android&t=Evening%20news&g=";
        AdHost.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return log().contains(expected);
            }
        });
        String log = log();
        assertTrue(log, log.contains("&s=app-uuid&appVer=1.0&osVer=" + Build.VERSION.RELEASE + "&itemId=42&e=share&v=facebook"));
    }

    private static String log() {
        try {
            return StubServer.control("GET", "/log", null);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
