package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonFeedAdapter;
import com.garrinix.carbon.adapter.CarbonRelatedNewsAdapter;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.widget.SimpleListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;

import selsano.view.model.response.ArticleItem;
import selsano.view.model.response.FeedItem;

/**
 * The article variants the app does not use: the scrolling article, with the fullscreen video its
 * page shows, and the one with related news.
 */
public class CarbonArticleTest extends ListHost {

    @Test
    public void scrollMovesTheImageAtHalfSpeedAndTheFabUp() {
        View page = shown(new ScrollPage());
        // The image must be taller than the page.
        assertTrue(page.findViewById(R.id.carbon_article_image).getHeight() > page.getHeight());
        ((ObservableScrollView) page.findViewById(R.id.carbon_article_scroll_view)).scrollTo(0, 200);
        // A 200 px scroll moves the image down 100, half the scroll, and the fab up by the same
        // 100.
        assertEquals(100f, page.findViewById(R.id.carbon_article_image).getTranslationY(), 0);
        assertEquals(-100f, page.findViewById(R.id.carbon_article_fab).getTranslationY(), 0);
    }

    @Test
    public void fullscreenVideoShownAgainReleasesAndReplacesTheOneShowing() {
        View page = shown(new ScrollPage());
        WebChromeClient chrome = shadowOf((WebView) page.findViewById(R.id.carbon_article_content)).getWebChromeClient();
        final boolean[] hidden = new boolean[2];
        View second = new View(page.getContext());
        // Showing a second video calls the first one's hide callback, so only the second is kept
        // in the container.
        chrome.onShowCustomView(new View(page.getContext()), () -> hidden[0] = true);
        chrome.onShowCustomView(second, () -> hidden[1] = true);
        assertTrue(hidden[0]);
        assertFalse(hidden[1]);
        ViewGroup container = page.findViewById(R.id.carbon_article_video_container);
        assertEquals(1, container.getChildCount());
        assertSame(second, container.getChildAt(0));
    }

    @Test
    public void relatedNewsShowAfterTheDelayWithAnAdRowAndClicksGiveTheItemIndex() {
        SimpleListView list = shown(new RelatedPage()).findViewById(R.id.carbon_article_related_news_list_view);
        // Five related rows plus six others, the ad row among them; the last child is the last
        // related item.
        assertEquals(6 + 5, list.getChildCount());
        assertTrue(list.getChildAt(8).findViewById(R.id.carbon_mre_view) != null);
        assertEquals("Related 4", ((TextView) list.getChildAt(10).findViewById(android.R.id.text1)).getText().toString());
        list.getChildAt(10).performClick();
        // The tap reports the item's index, 4, not its row position 10.
        assertEquals(4, lastClick.getPosition());
    }

    @Test
    public void withoutTheAdRowARowTapGivesItsOwnIndex() {
        Context context = shown(new RelatedPage()).getContext();
        ArrayList<FeedItem> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            items.add(new FeedItem("R" + i, "Related " + i, null));
        }
        // With seamless off there is no ad row, so row 4 maps straight to item 4.
        new Related(context, items, false).getView(4, null, new ListView(context)).performClick();
        assertEquals(4, lastClick.getPosition());
    }

    /** The page's view, shown with its article and made the visible page, as a pager would. */
    private static View shown(Fragment page) {
        Bundle args = new Bundle();
        // The fragment reads its article from the arguments, so they are set before it is shown.
        BundleUtils.putFeedItemToBundle(args, new Gson().fromJson("{\"_Id\":\"A1\",\"Title\":\"First\",\"Body\":\"<p>Body</p>\"}",
                ArticleItem.class));
        page.setArguments(args);
        show(page);
        // Set after show, as a pager does when the page comes into view.
        page.setUserVisibleHint(true);
        // Runs the posted and delayed work, such as the related news that appear after a delay.
        idle();
        return page.getView();
    }

    // ---- the app's part, as small as the framework lets it be ----

    public static final class ScrollPage extends CarbonArticleFragment<ArticleItem> {
        @Override protected void fetchArticle(String articleId) {
            // Serves the article from the arguments at once instead of fetching it.
            articleItemSubscriber().onNext((ArticleItem) getFeedItem());
        }

        @Override protected String formatDate(Date articleDate) {
            return null;
        }

        @Override protected float getImageAspectRatio() {
            return 2f;
        }

        @Override protected int getActionIconResId() {
            return android.R.drawable.ic_media_play;
        }
    }

    public static final class RelatedPage extends CarbonArticleRelatedNewsFragment<Related, ArticleItem, FeedItem> {
        @Override protected void fetchArticle(String articleId) {
            articleItemSubscriber().onNext((ArticleItem) getFeedItem());
        }

        @Override protected String formatDate(Date articleDate) {
            return null;
        }

        @Override protected Related createListAdapter(ArrayList<FeedItem> items) {
            return new Related(getContext(), items);
        }

        @Override protected ArrayList<FeedItem> getRelatedNewsList() {
            ArrayList<FeedItem> related = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                related.add(new FeedItem("R" + i, "Related " + i, null));
            }
            return related;
        }
    }

    public static final class Related extends CarbonRelatedNewsAdapter<FeedItem, CarbonFeedAdapter.CarbonFeedViewHolder> {
        Related(Context context, ArrayList<FeedItem> items) {
            // Ads are on by default; the three-argument form can turn them off.
            this(context, items, true);
        }

        Related(Context context, ArrayList<FeedItem> items, boolean seamlessEnabled) {
            super(context, items, AdConfig.builder("detail").build(), seamlessEnabled);
        }

        @Override protected FeedView createFeedView() {
            // A stock layout with an icon and a title is enough for the related rows.
            return new FeedView.Builder().layout(android.R.layout.activity_list_item).image(android.R.id.icon).title(android.R.id.text1).build();
        }
    }
}
