package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.event.SplashFinishEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import selsano.view.R;
import selsano.view.activity.MainActivity;
import selsano.view.model.response.FeedItem;
import server.StubServer;

/** The feed screens as the app opens them, against the stand-in server's content. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedScreensTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private FeedItemClickEvent<?> click;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // As the splash does once it finished; every home on the bus gets it, this one too.
        EventBus.getDefault().postSticky(new SplashFinishEvent());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    public void onEvent(FeedItemClickEvent<?> event) {
        click = event;
    }

    @Test
    public void homeShowsItsFeedAndARowTapPostsTheClick() throws Exception {
        RecyclerView list = list(main.findViewById(R.id.carbon_fragment_container), 9);
        assertEquals("Video 3", title(list, 8));
        assertEquals("Spor: haber 1", title(list, 2));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, click.getPosition());
        assertEquals("N-01", ((FeedItem) click.getFeedItems().get(2)).getId());
    }

    @Test
    public void newsVideosAndGalleriesLoadTheirSecondPageOnScroll() throws Exception {
        assertPages(NewsFragment.newNewsFragment(), "Spor: haber 1", 20);
        assertPages(VideoFragment.newInstance(), "Video 1", 30);
        assertPages(GalleryFragment.newGalleryFragment(), "Galeri 1", 21);
    }

    @Test
    public void aServerErrorShowsTheErrorStateAndRetryLoads() throws Exception {
        StubServer.control("POST", "/down", null);
        main.replaceMainFragment(NewsFragment.newNewsFragment());
        View retry = await(() -> main.findViewById(R.id.carbon_multi_state_frame_layout).findViewWithTag("error_retry"));
        assertTrue(retry.isShown());
        StubServer.control("POST", "/up", null);
        retry.performClick();
        assertEquals("Spor: haber 1", title(list(main.findViewById(R.id.carbon_fragment_container), 15), 0));
    }

    @Test
    public void aSeriesFromTheDrawerShowsAllThenOneTabPerSectionEachWithItsItems() throws Exception {
        ArrayList<View> views = new ArrayList<>();
        ExpandableListView drawer = await(() -> {
            ExpandableListView menu = main.findViewById(R.id.carbon_drawer_list_view);
            return menu.getExpandableListAdapter() != null ? menu : null;
        });
        main.findViewById(R.id.carbon_toolbar).findViewsWithText(views, main.getString(R.string.carbon_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
        settleDrawer();
        drawer.expandGroup(1);
        idle();
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        drawer.performItemClick(drawer.getChildAt(flat), flat, 0);
        settleDrawer();
        TabLayout tabs = await(() -> {
            TabLayout layout = main.findViewById(R.id.carbon_tab_layout);
            return layout != null && layout.getTabCount() > 0 ? layout : null;
        });
        assertEquals("Kuzey Yıldızı", main.getToolbar().getTitle().toString());
        assertEquals(4, tabs.getTabCount());
        assertEquals("Ana Sayfa", tabs.getTabAt(0).getText().toString());
        assertEquals("Fragmanlar", tabs.getTabAt(2).getText().toString());
        assertEquals("Kuzey Yıldızı 12. bölüm", title(list(page(0), 15), 0));
        tabs.getTabAt(2).select();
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

    /** Robolectric draws no frames: the drawer slides on each computeScroll. */
    private void settleDrawer() {
        for (int i = 0; i < 40; i++) {
            idle();
            main.findViewById(R.id.carbon_drawer_layout).computeScroll();
        }
    }

    /** The view of the pager's page at that position, once it exists. */
    private View page(int position) throws Exception {
        ViewPager pager = main.findViewById(R.id.carbon_view_pager);
        return await(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.carbon_fragment_container)
                    .getChildFragmentManager().getFragments()) {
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
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows ? list : null;
        });
    }

    private static String title(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_feed_title))
                .getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static <T> T await(Callable<T> found) throws Exception {
        for (int i = 0; i < 150; i++) {
            T value = found.call();
            if (value != null) {
                return value;
            }
            idle();
            Thread.sleep(20);
        }
        throw new AssertionError("not shown in time: " + StubServer.control("GET", "/log", null).replace("\n", " | "));
    }
}
