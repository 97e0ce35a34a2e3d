package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrinix.carbon.fragment.CarbonTextSizeDialogFragment;
import com.garrinix.carbon.widget.CarbonMultiStateView;

import org.junit.Test;

import java.util.ArrayList;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.fragment.ArticleFragment;
import selsano.view.model.response.FeedItem;
import server.StubServer;

/**
 * A feed row opens its article from the content API; the pager swipes to the next row's article,
 * and a visible article sends its stats hit; its text size and share. With the server down the
 * article shows the error, and retry loads it.
 */
public class ArticlePagerActivityTest extends Screens {

    @Test
    public void rowOpensItsArticleSwipesToTheNextAndCountsTheHit() throws Exception {
        ArticlePagerActivity pager = openArticles(rows("N-01", "Spor: haber 1", "N-02", "Ekonomi: haber 2"), 0);
        assertEquals("Spor: haber 1", text(pager, R.id.carbon_article_title));
        assertTrue(body(pager).contains("<p>Spor bölümünden 1. haberin tam metni.</p>"));
        // Once an article is visible, its stats hit must reach the server.
        awaitLog("POST http://stats.example/hit.ashx");

        ((ViewPager) pager.findViewById(R.id.carbon_article_view_pager)).setCurrentItem(1);
        // Switching the current item changes which fragment visiblePage returns, so the title now
        // comes from the second row.
        assertEquals("Ekonomi: haber 2", text(pager, R.id.carbon_article_title));
        assertTrue(body(pager).contains("<p>Ekonomi bölümünden 2. haberin tam metni.</p>"));
    }

    @Test
    public void textSizeDialogChangesTheBodySizeTheChangeStaysAndShareOffersTitleAndAddress() throws Exception {
        ArticlePagerActivity pager = openArticles(rows("N-01", "Spor: haber 1"), 0);
        // Waits until the body is loaded before reading the font size.
        body(pager);
        WebView content = visiblePage(pager).getView().findViewById(R.id.carbon_article_content);
        assertEquals(16, content.getSettings().getDefaultFontSize());
        menu(pager, R.id.carbon_article_text_size);
        CarbonTextSizeDialogFragment dialog = (CarbonTextSizeDialogFragment) pager.getSupportFragmentManager()
                .findFragmentByTag(CarbonTextSizeDialogFragment.TAG);
        ((SeekBar) dialog.getView().findViewById(R.id.carbon_text_size_seek_bar)).setProgress(3);
        // Progress 3 on a base of 16 gives 19, applied as the bar moves and before OK.
        assertEquals(19, content.getSettings().getDefaultFontSize());
        // OK keeps the size; the last line checks it in a newly opened pager.
        dialog.getView().findViewById(R.id.carbon_text_size_ok).performClick();
        run();

        menu(pager, R.id.carbon_article_share);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the title, " - ", then the article's path.
        assertEquals("Spor: haber 1 - /haberler/spor/haber-1",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(19, fontSize(openArticles(rows("N-02", "Ekonomi: haber 2"), 0)));
    }

    @Test
    public void serverDownShowsTheErrorAndRetryLoadsTheArticle() throws Exception {
        // /down makes the stub server fail requests until /up.
        StubServer.control("POST", "/down", null);
        ArticlePagerActivity pager = openArticles(rows("N-03", "Kültür: haber 3"), 0);
        CarbonMultiStateView state = ((ArticleFragment) visiblePage(pager)).getMultiStateView();
        await(() -> state.getState() == CarbonMultiStateView.State.ERROR);

        StubServer.control("POST", "/up", null);
        ((View) state).findViewWithTag("error_retry").performClick();
        assertTrue(body(pager).contains("<p>Kültür bölümünden 3. haberin tam metni.</p>"));
        assertEquals(CarbonMultiStateView.State.CONTENT, state.getState());
    }

    /** Feed rows of these ids and titles. */
    public static ArrayList<FeedItem> rows(String... idsAndTitles) {
        ArrayList<FeedItem> rows = new ArrayList<>();
        // Arguments come in id, title pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idsAndTitles.length; i += 2) {
            rows.add(new FeedItem(idsAndTitles[i], idsAndTitles[i + 1], null));
        }
        return rows;
    }

    /** The article pager as a feed screen starts it. */
    public static ArticlePagerActivity openArticles(ArrayList<FeedItem> rows, int position) {
        // A plain Activity plays the feed screen; start() records its intent there for open() to
        // use.
        Activity list = open(Activity.class, null);
        ArticlePagerActivity.start(list, rows, position);
        return open(ArticlePagerActivity.class, shadowOf(list).getNextStartedActivity());
    }

    public static Fragment visiblePage(Activity pager) {
        for (Fragment fragment : ((ArticlePagerActivity) pager).getSupportFragmentManager().getFragments()) {
            // The pager marks only its current page with the user-visible hint.
            if (fragment instanceof ArticleFragment && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no visible page");
    }

    /** The body size the article shows once loaded. */
    public static int fontSize(ArticlePagerActivity pager) throws Exception {
        body(pager);
        return ((WebView) visiblePage(pager).getView().findViewById(R.id.carbon_article_content)).getSettings().getDefaultFontSize();
    }

    private static String text(ArticlePagerActivity pager, int id) {
        return ((TextView) visiblePage(pager).getView().findViewById(id)).getText().toString();
    }

    /** The visible article's body, once loaded. */
    private static String body(ArticlePagerActivity pager) throws Exception {
        return await(() -> {
            WebView content = visiblePage(pager).getView().findViewById(R.id.carbon_article_content);
            // Null until the article has loaded its HTML, which keeps the await polling.
            return shadowOf(content).getLastLoadDataWithBaseURL() == null ? null : shadowOf(content).getLastLoadDataWithBaseURL().data;
        });
    }

    private static void menu(ArticlePagerActivity pager, int itemId) throws Exception {
        ((Toolbar) visiblePage(pager).getView().findViewById(R.id.carbon_toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Lets the work posted by the menu action run.
        run();
    }
}
