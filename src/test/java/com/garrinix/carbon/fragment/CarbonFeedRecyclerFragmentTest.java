package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonFeedRecyclerAdapter;
import com.garrinix.carbon.widget.CarbonMultiStateFrameLayout;
import com.garrinix.carbon.widget.CarbonMultiStateView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import selsano.view.model.response.FeedItem;

/**
 * The grid feed's branches that the app's lists do not take in their tests: an empty page ends the
 * paging, pull to refresh starts over, a later page's error keeps the list, an empty first page, the
 * tablet grid.
 */
public class CarbonFeedRecyclerFragmentTest extends ListHost {
    @Test
    public void anEmptyPageEndsThePagingAndRefreshStartsOver() {
        // Twenty items served 15 a page: page 0 holds 15, page 1 holds 5, and page 2 holds none.
        Feed feed = new Feed(20);
        RecyclerView list = show(feed).findViewById(R.id.carbon_recycler_view);
        scrollToEnd(list);
        // After the first scroll, page 1 is appended (15 + 5), and the load-more row is still
        // shown because that page was not empty.
        assertEquals("20 items and the load-more row", 21, list.getAdapter().getItemCount());
        scrollToEnd(list);
        // The second scroll asks for page 2, which comes back empty, so paging stops and the
        // load-more row goes.
        assertEquals(Arrays.asList(0, 1, 2), feed.source.requested);
        assertEquals(20, list.getAdapter().getItemCount());

        // Refresh starts again from page 0 and replaces the list instead of appending to it, so
        // only the first 15 items remain.
        feed.onRefresh();
        idle();
        assertEquals(Arrays.asList(0, 1, 2, 0), feed.source.requested);
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void aLaterPageErrorKeepsTheList() {
        Feed feed = new Feed(20);
        RecyclerView list = show(feed).findViewById(R.id.carbon_recycler_view);
        // The source fails only from here on, so page 0 has already arrived and only page 1 fails.
        feed.source.down = true;
        scrollToEnd(list);
        assertEquals(Arrays.asList(0, 1), feed.source.requested);
        assertNotEquals(CarbonMultiStateView.State.ERROR, feed.getMultiStateView().getState());
        // The 15 items of page 0 are kept, and no load-more row is counted.
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyFirstPageShowsTheEmptyState() {
        // With no items at all, the first page is empty, which shows the empty state instead of a
        // list.
        Feed feed = new Feed(0);
        CarbonMultiStateFrameLayout states = show(feed).findViewById(R.id.carbon_multi_state_frame_layout);
        assertEquals(CarbonMultiStateView.State.EMPTY, feed.getMultiStateView().getState());
        assertEquals("Nothing to show yet.", ((TextView) states.findViewWithTag("empty_text")).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGridHasTwoColumnsOfEqualWidthWithEqualGaps() {
        RecyclerView list = show(new Feed(20)).findViewById(R.id.carbon_recycler_view);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        RecyclerView.LayoutManager grid = list.getLayoutManager();
        assertEquals(first.getTop(), second.getTop());
        assertEquals(first.getWidth(), second.getWidth());
        // The outer gaps match, and each equals the middle gap, which is the first item's right
        // part plus the second item's left part (for example, 16 = 8 + 8).
        assertEquals(grid.getLeftDecorationWidth(first), grid.getRightDecorationWidth(second));
        assertEquals(grid.getLeftDecorationWidth(first),
                grid.getRightDecorationWidth(first) + grid.getLeftDecorationWidth(second));
    }

    static void scrollToEnd(RecyclerView list) {
        // This scrolls to the last adapter position, which is the load-more row while it is shown,
        // and then lets the scroll and any page it triggers settle.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    public static final class Feed extends CarbonFeedRecyclerFragment<Adapter, FeedItem> {
        final Source source;

        /**
         * The framework re-creates fragments through a public no-argument constructor.
         */
        public Feed() {
            this(0);
        }

        Feed(int total) {
            source = new Source(total);
        }

        @Override protected void fetchItems(int pageNumber) {
            // Results reach the fragment through its own subscriber, as a network response would.
            source.fetch(pageNumber, itemListSubscriber());
        }

        @Override protected Adapter createListAdapter(ArrayList<FeedItem> items) {
            return new Adapter(getContext(), items);
        }
    }

    public static final class Adapter extends CarbonFeedRecyclerAdapter<FeedItem, CarbonFeedRecyclerAdapter.CarbonFeedViewHolder> {
        Adapter(Context context, ArrayList<FeedItem> items) {
            super(context, items);
        }

        @Override protected FeedView createFeedView() {
            // This row layout is a bare TextView with id text1, which is why the tests cast item
            // views to TextView.
            return new FeedView.Builder().layout(android.R.layout.simple_list_item_1).title(android.R.id.text1).build();
        }
    }
}
