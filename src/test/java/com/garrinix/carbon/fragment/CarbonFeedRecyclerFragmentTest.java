package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonFeedRecyclerAdapter;
import com.garrinix.carbon.fragment.ListHost.Item;
import com.garrinix.carbon.widget.CarbonMultiStateFrameLayout;
import com.garrinix.carbon.widget.CarbonMultiStateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

/** The grid feed as an app joins it: pages on scroll, pull to refresh, error, retry, empty, row taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListHost.App.class)
public class CarbonFeedRecyclerFragmentTest {

    @Before
    public void setUp() {
        StubServer.ensureRunning();
    }

    @After
    public void tearDown() {
        ListHost.close();
    }

    @Test
    public void firstPageThenNextOnScrollThenEndAndTapPostsTheClick() {
        Feed feed = new Feed(20);
        RecyclerView list = ListHost.show(feed).findViewById(R.id.carbon_recycler_view);
        assertEquals(15, list.getAdapter().getItemCount());

        scrollToEnd(list);
        assertEquals(Arrays.asList(0, 1), feed.source.requested);
        assertEquals("20 items and the load-more row", 21, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(Arrays.asList(0, 1, 2), feed.source.requested);
        assertEquals(20, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(19);
        assertEquals("Item 20", ((TextView) row.itemView.findViewById(android.R.id.text1)).getText().toString());
        row.itemView.performClick();
        assertEquals(19, ListHost.lastClick.getPosition());
        assertSame(feed.getAdapter().items(), ListHost.lastClick.getFeedItems());

        feed.onRefresh();
        ListHost.idle();
        assertEquals(Arrays.asList(0, 1, 2, 0), feed.source.requested);
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void errorShowsTheErrorStateAndRetryLoadsAndALaterPageErrorKeepsTheList() {
        Feed feed = new Feed(20);
        feed.source.down = true;
        ListHost.Host host = ListHost.show(feed);
        CarbonMultiStateFrameLayout states = host.findViewById(R.id.carbon_multi_state_frame_layout);
        assertEquals(CarbonMultiStateView.State.ERROR, feed.getMultiStateView().getState());
        assertEquals("Something went wrong.", ((TextView) states.findViewWithTag("error_text")).getText().toString());

        feed.source.down = false;
        states.findViewWithTag("error_retry").performClick();
        ListHost.idle();
        RecyclerView list = host.findViewById(R.id.carbon_recycler_view);
        assertEquals(CarbonMultiStateView.State.CONTENT, feed.getMultiStateView().getState());
        assertEquals(15, list.getAdapter().getItemCount());

        feed.source.down = true;
        scrollToEnd(list);
        assertEquals(Arrays.asList(0, 0, 1), feed.source.requested);
        assertEquals(CarbonMultiStateView.State.CONTENT, feed.getMultiStateView().getState());
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyFirstPageShowsTheEmptyState() {
        Feed feed = new Feed(0);
        CarbonMultiStateFrameLayout states = ListHost.show(feed).findViewById(R.id.carbon_multi_state_frame_layout);
        assertEquals(CarbonMultiStateView.State.EMPTY, feed.getMultiStateView().getState());
        assertEquals("Nothing to show yet.", ((TextView) states.findViewWithTag("empty_text")).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGridHasTwoColumnsOfEqualWidthWithEqualGaps() {
        RecyclerView list = ListHost.show(new Feed(20)).findViewById(R.id.carbon_recycler_view);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        RecyclerView.LayoutManager grid = list.getLayoutManager();
        assertEquals(first.getTop(), second.getTop());
        assertEquals(first.getWidth(), second.getWidth());
        assertEquals(grid.getLeftDecorationWidth(first), grid.getRightDecorationWidth(second));
        assertEquals(grid.getLeftDecorationWidth(first),
                grid.getRightDecorationWidth(first) + grid.getLeftDecorationWidth(second));
    }

    static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        ListHost.idle();
    }

    public static final class Feed extends CarbonFeedRecyclerFragment<Adapter, Item> {
        final ListHost.Source source;

        public Feed() {
            this(0);
        }

        Feed(int total) {
            source = new ListHost.Source(total);
        }

        @Override protected void fetchItems(int pageNumber) {
            source.fetch(pageNumber, itemListSubscriber(), Item.class);
        }

        @Override protected Adapter createListAdapter(ArrayList<Item> items) {
            return new Adapter(getContext(), items);
        }
    }

    public static final class Adapter extends CarbonFeedRecyclerAdapter<Item, CarbonFeedRecyclerAdapter.CarbonFeedViewHolder> {
        Adapter(Context context, ArrayList<Item> items) {
            super(context, items);
        }

        ArrayList<Item> items() {
            return items;
        }

        @Override protected FeedView createFeedView() {
            return new FeedView.Builder().layout(android.R.layout.simple_list_item_1).title(android.R.id.text1).build();
        }
    }
}
