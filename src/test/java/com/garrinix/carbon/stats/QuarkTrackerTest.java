package com.garrinix.carbon.stats;

import static org.junit.Assert.assertFalse;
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

/**
 * The framework's stats: an event of the tracker (which the app doesn't use) and the video play hits
 * reach the stats host with their fields, each value whole even when it holds '&', '=' or '#'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.garrinix.carbon.fragment.ListHost.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuarkTrackerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        // Clears the server log, so each test sees only its own requests.
        StubServer.control("POST", "/reset", null);
    }

    @Test
    public void quarkTrackerEventReachesTheStatsHostWithItsFields() {
        tracker().send(new QuarkTracker.EventBuilder().setContentId("42").setContentTitle("Evening news")
                .setEventName("share").setEventValue("facebook").build());
        // Waits for the start of the request, then checks the rest of its fields.
        awaitLog("https://stats.example/event?a=android&t=Evening%20news&g=");
        String log = log();
        // osVer is the release of the runtime the test runs on.
        assertTrue(log, log.contains("&s=app-uuid&appVer=1.0&osVer=" + Build.VERSION.RELEASE + "&itemId=42&e=share&v=facebook"));
    }

    @Test
    public void quarkTrackerEventKeepsAnAmpersandEqualsSignAndHashInItsValues() {
        tracker().send(new QuarkTracker.EventBuilder().setContentId("42").setContentTitle("Tom & Jerry")
                .setEventName("share").setEventValue("a=b#c").build());
        awaitLog("https://stats.example/event?a=android&t=Tom%20%26%20Jerry&g=");
        // '&' becomes %26, '=' %3D and '#' %23. Unencoded, they would split a parameter or start a
        // fragment.
        assertTrue(log(), log().contains("&itemId=42&e=share&v=a%3Db%23c"));
    }

    @Test
    public void playLogKeepsAnAmpersandAndEqualsSignInItsMediaPath() {
        stats().sendHitPlayLogToQuarkStats("V-01", "Video 1", "", "", "/videolar/a&b=c", 1, 0, 0, 600, false);
        awaitLog("https://stats.example/playlog?a=android&t=Video%201&g=");
        // '/' is encoded too, as %2F. The 1 passed in comes out as currentBitrate=1.
        assertTrue(log(), log().contains("&itemId=V-01&userName=&sessionId=&mediaPath=%2Fvideolar%2Fa%26b%3Dc&currentBitrate=1&"));
    }

    @Test
    public void eventReportsItsMediaPathUnderItsOwnKey() {
        stats().sendSubDubEvent("V-01", "", "", "/videolar/video-1", "tr", false);
        // The path is sent under mediaPath.
        awaitLog("https://stats.example/event?a=android&mediaPath=%2Fvideolar%2Fvideo-1&g=");
        // With no title given, no t= key is sent at all.
        assertFalse(log(), log().contains("&t="));
    }

    private static QuarkTracker tracker() {
        QuarkTracker tracker = QuarkTracker.getInstance();
        tracker.initQuarkTracker(RuntimeEnvironment.getApplication(), "android", "app-uuid", "https://stats.example/event", "stats.example");
        return tracker;
    }

    private static QuarkStats stats() {
        QuarkStats stats = QuarkStats.getInstance();
        stats.init(RuntimeEnvironment.getApplication(), "android", "ImaPlayer", "app-uuid", "https://stats.example/playlog",
                "https://stats.example/heartbeat", "https://stats.example/event", "stats.example", "stats.example", "stats.example");
        // A listener that does nothing: the hits are checked through the server log, not these
        // callbacks.
        stats.setListener(new QuarkStats.QuarkStatsSenderListener() {
            @Override public void playLogSent(int level) {
            }

            @Override public void heartbeatSent() {
            }

            @Override public void eventSent() {
            }
        });
        return stats;
    }

    private static void awaitLog(final String expected) {
        AdHost.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return log().contains(expected);
            }
        });
    }

    private static String log() {
        try {
            return StubServer.control("GET", "/log", null);
        } catch (java.io.IOException e) {
            // An unreachable server fails the test instead of throwing a checked exception.
            throw new AssertionError(e);
        }
    }
}
