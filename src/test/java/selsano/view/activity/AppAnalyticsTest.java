package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import com.adcolony.sdk.AdColony;
import com.adjust.sdk.Adjust;
import com.comscore.Analytics;
import com.gemius.sdk.audience.BaseEvent;
import com.garrinix.carbon.event.SplashFinishEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import selsano.view.R;
import selsano.view.Screens;
import selsano.view.core.SelsanoApp;

/** The app's analytics and push tags, through their stand-ins. */
public class AppAnalyticsTest extends Screens {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private long created;

    @Before
    public void setUp() throws Exception {
        // REQUESTED outlives a single test, so it is cleared to hold only this test's requests.
        AdColony.REQUESTED.clear();
        // As the splash does once it finished: the home feed loads.
        EventBus.getDefault().postSticky(new SplashFinishEvent());
        // Taken before the activity starts, so the AdColony timing below counts from just before
        // the main screen was created.
        created = SystemClock.uptimeMillis();
        controller = start(MainActivity.class, null);
        main = controller.get();
    }

    @After
    public void tearDown() {
        // The sticky event would otherwise reach later tests' screens.
        EventBus.getDefault().removeStickyEvent(SplashFinishEvent.class);
    }

    @Test
    public void theAppStartsItsSdksWithItsIdsAndTheMainScreenAsksAdColonyForItsZone() throws Exception {
        SelsanoApp app = SelsanoApp.getApp();
        assertTrue(Analytics.isStarted());
        assertNotNull(Analytics.getConfiguration().getPublisherConfiguration(app.getString(R.string.comscore_publisher_id)));
        assertTrue(app.isGemiusEnabled());
        assertEquals(app.getString(R.string.adjust_token) + " production", Adjust.getDefaultInstance().getStartedWith());
        assertTrue(Adjust.getDefaultInstance().isResumed());
        assertEquals(app.getString(R.string.adColonyAppId), AdColony.getAppId());

        AppAdsTest.await(() -> ((RecyclerView) main.findViewById(R.id.carbon_recycler_view)).getAdapter());
        // Moves the clock to 4900 ms after creation; for example, if 300 ms have already passed,
        // it idles for 4600. The zone must not be asked for yet, and must be asked for by 5100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 4900 - SystemClock.uptimeMillis()));
        assertTrue(AdColony.REQUESTED.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Collections.singletonList(app.getString(R.string.adColonyZoneId)), AdColony.REQUESTED);
        controller.pause();
        // Adjust's resumed state follows the activity's pause and resume.
        assertFalse(Adjust.getDefaultInstance().isResumed());
        controller.resume();
    }

    @Test
    public void aScreenPickedInTheDrawerSendsItsScreenViewAndGemiusPageView() throws Exception {
        BaseEvent.SENT.clear();
        pick(main, "Haberler");
        List<Map<String, String>> hits = SelsanoApp.getApp().getTracker().getHits();
        // The last hit is the screen view sent by the drawer pick.
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("screenview", hit.get("type"));
        assertEquals("Haberler", hit.get("screen"));
        // SENT was cleared before the pick, so index 0 is the pick's Gemius page view.
        assertEquals(main.getString(R.string.gemius_others_identifier), BaseEvent.SENT.get(0).getScriptIdentifier());
        assertEquals(main.getString(R.string.gemius_hit_collector_host), BaseEvent.SENT.get(0).getHitCollectorHost());
    }

    @Test
    public void aProgrammePickedInTheDrawerSendsItsVisitTags() throws Exception {
        pick(main, "Programlar", "Ana Haber");
        JSONObject[] tags = new JSONObject[1];
        // The tags arrive through a callback; the one-element array lets the lambda store them,
        // and await polls until it is set.
        OneSignal.getTags(json -> tags[0] = json);
        AppAdsTest.await(() -> tags[0]);
        assertEquals("visited", tags[0].getString("ana-haber"));
        assertEquals("visited", tags[0].getString("programlar"));
        // A section that was not picked gets no tag.
        assertFalse(tags[0].has("diziler"));
    }
}
