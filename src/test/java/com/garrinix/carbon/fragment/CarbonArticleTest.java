package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.activity.CarbonArticlePagerActivity;
import com.garrinix.carbon.activity.CarbonStartTest;
import com.garrinix.carbon.adapter.CarbonArticleFragmentPagerAdapter;
import com.garrinix.carbon.adapter.CarbonFeedAdapter;
import com.garrinix.carbon.adapter.CarbonRelatedNewsAdapter;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.network.model.CarbonPushInterface;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.widget.SimpleListView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import selsano.view.model.response.ArticleItem;
import selsano.view.model.response.FeedItem;

/**
 * The article screens as an app joins them: a pager of articles whose pages are the framework's
 * article fragments (app bar, scroll and related-news variants), with text size and share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CarbonStartTest.App.class)
public class CarbonArticleTest {

    private static Class<? extends Fragment> pageType = Page.class;
    private ActivityController<Pager> controller;
    private Pager pager;

    @Before
    public void setUp() {
        pageType = Page.class;
    }

    /** Ends the screen, so its pages leave the event bus before the next test. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void pagerShowsTheArticleAndSwipingShowsTheNext() {
        open(0);
        assertEquals("First", text(visiblePage(), R.id.carbon_article_title));
        assertTrue(body(visiblePage()).contains("<p>Body one</p>"));
        ((android.support.v4.view.ViewPager) pager.findViewById(R.id.carbon_article_view_pager)).setCurrentItem(1);
        idle(0);
        assertEquals("Second", text(visiblePage(), R.id.carbon_article_title));
        assertTrue(body(visiblePage()).contains("<p>Body two</p>"));
    }

    @Test
    public void textSizeDialogChangesTheBodySizeAndTheChangeStays() {
        open(0);
        WebView content = visiblePage().getView().findViewById(R.id.carbon_article_content);
        assertEquals(16, content.getSettings().getDefaultFontSize());
        menu(R.id.carbon_article_text_size);
        CarbonTextSizeDialogFragment dialog = (CarbonTextSizeDialogFragment) pager.getSupportFragmentManager()
                .findFragmentByTag(CarbonTextSizeDialogFragment.TAG);
        ((SeekBar) dialog.getView().findViewById(R.id.carbon_text_size_seek_bar)).setProgress(3);
        assertEquals(19, content.getSettings().getDefaultFontSize());
        dialog.getView().findViewById(R.id.carbon_text_size_ok).performClick();
        idle(0);

        open(1);
        content = visiblePage().getView().findViewById(R.id.carbon_article_content);
        assertEquals(19, content.getSettings().getDefaultFontSize());
    }

    @Test
    public void shareOpensTheChooserWithTitleAndUrl() {
        open(0);
        menu(R.id.carbon_article_share);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("First - /haber/first", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scrollMovesTheImageAtHalfSpeedAndTheFabUp() {
        pageType = ScrollPage.class;
        open(1);
        View page = visiblePage().getView();
        assertTrue(page.findViewById(R.id.carbon_article_image).getHeight() > page.getHeight());
        ((com.github.ksoichiro.android.observablescrollview.ObservableScrollView) page.findViewById(R.id.carbon_article_scroll_view)).scrollTo(0, 200);
        assertEquals(100f, page.findViewById(R.id.carbon_article_image).getTranslationY(), 0);
        assertEquals(-100f, page.findViewById(R.id.carbon_article_fab).getTranslationY(), 0);
    }

    @Test
    public void relatedNewsShowAfterTheDelayWithAnAdRowAndClicksGiveTheItemIndex() {
        pageType = RelatedPage.class;
        open(0);
        SimpleListView list = visiblePage().getView().findViewById(R.id.carbon_article_related_news_list_view);
        assertEquals(6 + 5, list.getChildCount());
        assertTrue(list.getChildAt(8).findViewById(R.id.carbon_mre_view) != null);
        assertEquals("Related 4", text(list.getChildAt(10), android.R.id.text1));
        Clicks clicks = new Clicks();
        EventBus.getDefault().register(clicks);
        list.getChildAt(10).performClick();
        EventBus.getDefault().unregister(clicks);
        assertEquals(4, clicks.position);
    }

    private void open(int position) {
        ArrayList<ArticleItem> items = new ArrayList<>();
        items.add(article("A1", "First", "<p>Body one</p>"));
        items.add(article("A2", "Second", "<p>Body two</p>"));
        Intent intent = new Intent().putParcelableArrayListExtra("feed_items", items).putExtra("position", position);
        if (controller != null) {
            tearDown();
        }
        controller = Robolectric.buildActivity(Pager.class, intent).setup();
        pager = controller.get();
        idle(2);
    }

    private static ArticleItem article(String id, String title, String body) {
        return new Gson().fromJson("{\"_Id\":\"" + id + "\",\"Title\":\"" + title + "\",\"Url\":\"/haber/"
                + title.toLowerCase() + "\",\"Body\":\"" + body + "\"}", ArticleItem.class);
    }

    private Fragment visiblePage() {
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CarbonBaseArticleFragment && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no visible page");
    }

    private void menu(int itemId) {
        ((Toolbar) visiblePage().getView().findViewById(R.id.carbon_toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle(0);
    }

    private static String text(Fragment page, int id) {
        return text(page.getView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String body(Fragment page) {
        return shadowOf((WebView) page.getView().findViewById(R.id.carbon_article_content)).getLastLoadDataWithBaseURL().data;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    public static final class Clicks {
        int position = -1;

        public void onEvent(FeedItemClickEvent<FeedItem> event) {
            position = event.getPosition();
        }
    }

    // ---- the app's part, as small as the framework lets it be ----

    public static final class Pager extends CarbonArticlePagerActivity<Adapter, ArticleItem> {
        @Override protected Adapter createViewPagerAdapter(List<ArticleItem> feedItems) {
            return new Adapter(getSupportFragmentManager(), feedItems);
        }

        @Override protected ArticleItem createFeedItemFromId(String feedId) {
            return null;
        }

        @Override protected ArticleItem createFeedItemFromPushItem(CarbonPushInterface pushItem) {
            return null;
        }
    }

    public static final class Adapter extends CarbonArticleFragmentPagerAdapter<ArticleItem> {
        Adapter(FragmentManager fm, List<ArticleItem> feeds) {
            super(fm, feeds);
        }

        @Override public Fragment getItem(int position) {
            Fragment page;
            try {
                page = pageType.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            android.os.Bundle args = new android.os.Bundle();
            BundleUtils.putFeedItemToBundle(args, items.get(position));
            page.setArguments(args);
            return page;
        }
    }

    public static final class Page extends CarbonArticleFragmentAppBarLayout<ArticleItem> {
        @Override protected void fetchArticle(String articleId) {
            articleItemSubscriber().onNext((ArticleItem) getFeedItem());
        }

        @Override protected String formatDate(Date articleDate) {
            return null;
        }
    }

    public static final class ScrollPage extends CarbonArticleFragment<ArticleItem> {
        @Override protected void fetchArticle(String articleId) {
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
            super(context, items, AdConfig.builder("detail").build(), true);
        }

        @Override protected FeedView createFeedView() {
            return new FeedView.Builder().layout(android.R.layout.activity_list_item).image(android.R.id.icon).title(android.R.id.text1).build();
        }
    }
}
