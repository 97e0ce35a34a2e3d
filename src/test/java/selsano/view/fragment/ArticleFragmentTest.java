package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static selsano.view.activity.ArticlePagerActivityTest.openArticles;
import static selsano.view.activity.ArticlePagerActivityTest.rows;
import static selsano.view.activity.ArticlePagerActivityTest.visiblePage;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import okhttp3.ConnectionPool;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.activity.ArticlePagerActivity;
import selsano.view.activity.VideoActivity;
import selsano.view.core.SelsanoApp;
import server.StubServer;

/**
 * A video article's play button opens the player with the chosen media path, unless the article's
 * path is geo-blocked for the country the geo-IP service answers (here one country, DE).
 */
public class ArticleFragmentTest extends Screens {

    /** Before the application starts, which asks the geo-IP service. */
    @BeforeClass
    public static void deviceInGermany() throws Exception {
        // Must be set before the application starts, since it asks the geo-IP service at start-up
        // and keeps the answer.
        StubServer.control("POST", "/data/content/geo/location.json", "{\"country\": \"DE\"}");
    }

    @Test
    public void playOpensTheVideoUnlessItsPathIsBlockedHere() throws Exception {
        ArticlePagerActivity pager = play("V-01", "Video 1");
        Intent video = shadowOf(pager).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("V-01", video.getStringExtra("feed_id"));
        assertEquals("/videolar/video-1", video.getStringExtra("path"));

        // This article's path is blocked for DE: no screen starts and a toast says so instead.
        pager = play("S-KUZEY-BOL-01", "Kuzey Yıldızı 12. bölüm");
        assertNull(shadowOf(pager).getNextStartedActivity());
        assertEquals("Bu içerik bulunduğunuz ülkede izlenemez.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHitsResponseIsClosedSoItsConnectionIsFreedAgain() throws Exception {
        openArticles(rows("N-01", "Spor: haber 1"), 0);
        awaitLog("POST http://stats.example/hit.ashx");
        ConnectionPool pool = SelsanoApp.getApp().obtainNetworkManager().getOkHttpClient().connectionPool();
        // A connection goes back to idle only when its response body is closed; a response left
        // open keeps the count of idle connections below the total.
        await(() -> pool.connectionCount() > 0 && pool.idleConnectionCount() == pool.connectionCount());
    }

    @Test
    public void liveStreamEndDatesAreReadInUtc() {
        // The default zone is process-wide, so it is restored even when the assertion fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
            // 1700000000000 ms is exactly 2023-11-14T22:13:20Z; read in the Istanbul default zone
            // instead of UTC, the result would be off by that zone's offset.
            assertEquals(1700000000000L, SelsanoApp.parseDate("2023-11-14T22:13:20Z").getTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    private static ArticlePagerActivity play(String id, String title) throws Exception {
        ArticlePagerActivity pager = openArticles(rows(id, title), 0);
        View fab = await(() -> {
            View button = visiblePage(pager).getView().findViewById(R.id.carbon_article_fab);
            // Also waits for the geo answer: a click before the country is known would not test
            // blocking.
            return button.getVisibility() == View.VISIBLE && "DE".equals(SelsanoApp.geoIpCountry) ? button : null;
        });
        fab.performClick();
        return pager;
    }
}
