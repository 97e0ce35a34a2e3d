package com.garrinix.carbon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.comscore.Analytics;
import com.garrinix.carbon.R;
import com.garrinix.carbon.stats.QuarkTracker;
import com.gemius.sdk.audience.BaseEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.Map;
import java.util.concurrent.Callable;

import server.StubServer;

/** Analytics through their stand-ins, with the values the framework computes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdHost.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CarbonAnalyticsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
    }

    @Test
    public void aScreenShownSendsItsScreenViewAndGemiusPageViewAndAdjustFollowsTheApp() {
        CarbonApp app = CarbonApp.getInstance();
        assertTrue(Analytics.isStarted());
        app.setParentCategory("News");
        app.setChildCategory("World");
        ActivityController<AdHost.Host> host = AdHost.foreground();
        BaseEvent.SENT.clear();
        host.get().getSupportFragmentManager().beginTransaction().add(R.id.carbon_fragment_container, new Screen()).commitNow();

        Map<String, String> hit = app.getTracker().getHits().get(app.getTracker().getHits().size() - 1);
        assertEquals("screenview", hit.get("type"));
        assertEquals("News - World", hit.get("screen"));
        assertEquals(1, BaseEvent.SENT.size());
        assertEquals("GEMIUS_OTHERS_ID", BaseEvent.SENT.get(0).getScriptIdentifier());
        assertTrue(Adjust.getDefaultInstance().isResumed());
        host.pause();
        assertFalse(Adjust.getDefaultInstance().isResumed());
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

    public static final class Screen extends CarbonBaseFragment {
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getContext());
        }

        @Override protected int getLayoutResId() {
            return 0;
        }
    }
}
