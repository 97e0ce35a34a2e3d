package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.activity.ArticlePagerActivity;
import selsano.view.activity.MainActivity;
import selsano.view.model.response.FeedItem;
import server.StubServer;

/** The feed screens as the app opens them, against the stand-in server's content. */
public class FeedScreensTest extends Screens {

    private MainActivity main;

    @Before
    public void setUp() {
        // Every test starts from a fresh main screen.
        main = open(MainActivity.class, null);
    }

    @Test
    public void homeShowsItsFeedAndARowTapOpensItsArticleAmongTheRowsThatAreNoGallery() throws Exception {
        main.replaceMainFragment(HomeFragment.newHomeWithMenu());
        // The home feed has 9 rows.
        RecyclerView list = list(main.findViewById(R.id.carbon_fragment_container), 9);
        assertEquals("Video 3", title(list, 8));
        assertEquals("Spor: haber 1", title(list, 2));
        // Row 2 opens its article; the intent carries only the rows that are not galleries, so
        // position indexes that list, where it is N-01.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticlePagerActivity.class.getName(), article.getComponent().getClassName());
        ArrayList<FeedItem> rows = article.getParcelableArrayListExtra("feed_items");
        assertEquals("N-01", rows.get(article.getIntExtra("position", -1)).getId());
    }

    @Test
    public void newsVideosAndGalleriesLoadTheirSecondPageOnScroll() throws Exception {
        // Pages are 15 rows; the totals after the second page are 20 news, 30 videos and 21
        // galleries.
        assertPages(NewsFragment.newNewsFragment(), "Spor: haber 1", 20);
        assertPages(VideoFragment.newInstance(), "Video 1", 30);
        assertPages(GalleryFragment.newGalleryFragment(), "Galeri 1", 21);
    }

    @Test
    public void aServerErrorShowsTheErrorStateAndRetryLoads() throws Exception {
        // The stub server fails every request until /up.
        StubServer.control("POST", "/down", null);
        main.replaceMainFragment(NewsFragment.newNewsFragment());
        View retry = await(() -> main.findViewById(R.id.carbon_multi_state_frame_layout).findViewWithTag("error_retry"));
        assertTrue(retry.isShown());
        assertEquals("Something went wrong.", ((TextView) ((View) retry.getParent()).findViewWithTag("error_text")).getText().toString());
        StubServer.control("POST", "/up", null);
        retry.performClick();
        // After retry the first page of 15 rows loads.
        assertEquals("Spor: haber 1", title(list(main.findViewById(R.id.carbon_fragment_container), 15), 0));
    }

    @Test
    public void aSeriesFromTheDrawerShowsAllThenOneTabPerSectionEachWithItsItems() throws Exception {
        pick(main, "Diziler", "Kuzey Yıldızı");
        TabLayout tabs = await(() -> {
            TabLayout layout = main.findViewById(R.id.carbon_tab_layout);
            return layout != null && layout.getTabCount() > 0 ? layout : null;
        });
        assertEquals("Kuzey Yıldızı", main.getToolbar().getTitle().toString());
        // Four tabs: "Ana Sayfa" for all, then one per section.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Ana Sayfa", tabs.getTabAt(0).getText().toString());
        assertEquals("Fragmanlar", tabs.getTabAt(2).getText().toString());
        assertEquals("Kuzey Yıldızı 12. bölüm", title(list(page(0), 15), 0));
        tabs.getTabAt(2).select();
        // A tab's page fragment exists only once its tab has been selected.
        assertEquals("Kuzey Yıldızı 13. bölüm fragmanı", title(list(page(2), 4), 0));
    }

    private void assertPages(Fragment fragment, String first, int twoPages) throws Exception {
        main.replaceMainFragment(fragment);
        View screen = main.findViewById(R.id.carbon_fragment_container);
        RecyclerView list = list(screen, 15);
        assertEquals(first, title(list, 0));
        list.smoothScrollToPosition(14);
        list(screen, twoPages + 1);
        assertTrue(StubServer.control("GET", "/log", null).contains("$skip=15&$top=15"));
    }

    /** The view of the pager's page at that position, once it exists. */
    private View page(int position) throws Exception {
        ViewPager pager = main.findViewById(R.id.carbon_view_pager);
        return await(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.carbon_fragment_container)
                    .getChildFragmentManager().getFragments()) {
                // FragmentPagerAdapter tags each page ending in ':' and its item id, which is the
                // position unless getItemId is overridden.
                if (fragment.getTag().endsWith(":" + position)) {
                    return fragment.getView();
                }
            }
            return null;
        });
    }

    /** The list below the root once it holds that many rows. */
    private static RecyclerView list(View root, int rows) throws Exception {
        return await(() -> {
            RecyclerView list = root.findViewById(R.id.carbon_recycler_view);
            // The count must match exactly: a list still at its first page does not pass for the
            // second.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows ? list : null;
        });
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled in and the main looper run for 100 ms first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_feed_title))
                .getText().toString();
    }
}
