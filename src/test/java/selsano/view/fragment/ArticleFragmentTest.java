package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import selsano.view.R;
import selsano.view.activity.ArticlePagerActivity;
import selsano.view.activity.VideoActivity;
import selsano.view.core.SelsanoApp;
import selsano.view.model.response.FeedItem;
import server.StubServer;

import android.content.Intent;

import static selsano.view.activity.ArticlePagerActivityTest.closeAll;
import static selsano.view.activity.ArticlePagerActivityTest.open;
import static selsano.view.activity.ArticlePagerActivityTest.run;
import static selsano.view.activity.ArticlePagerActivityTest.visiblePage;

/**
 * A video article's play button opens the player with the chosen media path, unless the article's
 * path is geo-blocked for the country the geo-IP service answers (here one country, DE).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ArticleFragmentTest {

    @BeforeClass
    public static void deviceInGermany() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/data/content/geo/location.json", "{\"country\": \"DE\"}");
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @AfterClass
    public static void reset() throws Exception {
        StubServer.control("POST", "/reset", null);
    }

    @Test
    public void playOpensTheVideoUnlessItsPathIsBlockedHere() throws Exception {
        ArticlePagerActivity pager = play("V-01", "Video 1");
        Intent video = shadowOf(pager).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("V-01", video.getStringExtra("feed_id"));
        assertEquals("/videolar/video-1", video.getStringExtra("path"));

        pager = play("S-KUZEY-BOL-01", "Kuzey Yıldızı 12. bölüm");
        assertNull(shadowOf(pager).getNextStartedActivity());
        assertEquals("Bu içerik bulunduğunuz ülkede izlenemez.", ShadowToast.getTextOfLatestToast());
    }

    private static ArticlePagerActivity play(String id, String title) throws Exception {
        ArrayList<FeedItem> rows = new ArrayList<>();
        rows.add(new FeedItem(id, title, null));
        ArticlePagerActivity pager = open(rows, 0);
        View fab = null;
        for (int i = 0; i < 100 && (fab == null || fab.getVisibility() != View.VISIBLE || !"DE".equals(SelsanoApp.geoIpCountry)); i++) {
            run();
            fab = visiblePage(pager).getView().findViewById(R.id.carbon_article_fab);
        }
        assertEquals("DE", SelsanoApp.geoIpCountry);
        fab.performClick();
        return pager;
    }
}
