package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrinix.carbon.widget.CarbonMultiStateView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import selsano.view.R;
import selsano.view.fragment.ArticleFragment;
import selsano.view.model.response.FeedItem;
import server.StubServer;

/**
 * A feed row opens its article from the content API; the pager swipes to the next row's article,
 * and a visible article sends its stats hit. With the server down the article shows the error, and
 * retry loads it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ArticlePagerActivityTest {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private ArticlePagerActivity pager;

    /** Before the application starts: it reaches the server from its onCreate. */
    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.control("POST", "/reset", null);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void rowOpensItsArticleSwipesToTheNextAndCountsTheHit() throws Exception {
        ArrayList<FeedItem> rows = new ArrayList<>();
        rows.add(new FeedItem("N-01", "Spor: haber 1", "Spor bölümünden 1. haberin özeti."));
        rows.add(new FeedItem("N-02", "Ekonomi: haber 2", "Ekonomi bölümünden 2. haberin özeti."));
        pager = open(rows, 0);
        assertEquals("Spor: haber 1", text(R.id.carbon_article_title));
        assertTrue(waitForBody().contains("<p>Spor bölümünden 1. haberin tam metni.</p>"));
        assertTrue(waitForLog("POST http://stats.example/hit.ashx"));

        ((ViewPager) pager.findViewById(R.id.carbon_article_view_pager)).setCurrentItem(1);
        assertEquals("Ekonomi: haber 2", text(R.id.carbon_article_title));
        assertTrue(waitForBody().contains("<p>Ekonomi bölümünden 2. haberin tam metni.</p>"));
    }

    @Test
    public void serverDownShowsTheErrorAndRetryLoadsTheArticle() throws Exception {
        StubServer.control("POST", "/down", null);
        ArrayList<FeedItem> rows = new ArrayList<>();
        rows.add(new FeedItem("N-03", "Kültür: haber 3", null));
        pager = open(rows, 0);
        CarbonMultiStateView state = ((ArticleFragment) visiblePage(pager)).getMultiStateView();
        for (int i = 0; i < 100 && state.getState() != CarbonMultiStateView.State.ERROR; i++) {
            run();
        }
        assertEquals(CarbonMultiStateView.State.ERROR, state.getState());

        StubServer.control("POST", "/up", null);
        ((View) state).findViewWithTag("error_retry").performClick();
        assertTrue(waitForBody().contains("<p>Kültür bölümünden 3. haberin tam metni.</p>"));
        assertEquals(CarbonMultiStateView.State.CONTENT, state.getState());
    }

    public static ArticlePagerActivity open(ArrayList<FeedItem> rows, int position) {
        Activity list = opened(Robolectric.buildActivity(Activity.class)).get();
        ArticlePagerActivity.start(list, rows, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return opened(Robolectric.buildActivity(ArticlePagerActivity.class, intent)).get();
    }

    /** Sets the activity up; {@link #closeAll()} ends it. */
    public static <T extends Activity> ActivityController<T> opened(ActivityController<T> controller) {
        OPENED.add(controller.setup());
        return controller;
    }

    /** Ends the activities a test opened, so their fragments leave the event bus before the next test. */
    public static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    public static Fragment visiblePage(Activity pager) {
        for (Fragment fragment : ((ArticlePagerActivity) pager).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArticleFragment && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no visible page");
    }

    private String text(int id) {
        return ((TextView) visiblePage(pager).getView().findViewById(id)).getText().toString();
    }

    private String waitForBody() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            run();
            WebView content = visiblePage(pager).getView().findViewById(R.id.carbon_article_content);
            if (shadowOf(content).getLastLoadDataWithBaseURL() != null) {
                return shadowOf(content).getLastLoadDataWithBaseURL().data;
            }
        }
        return "";
    }

    static boolean waitForLog(String request) throws Exception {
        for (int i = 0; i < 100; i++) {
            run();
            if (StubServer.control("GET", "/log", null).contains(request)) {
                return true;
            }
        }
        return false;
    }

    public static void run() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
