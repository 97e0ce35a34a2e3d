package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonFeedPagerRecyclerAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import selsano.view.model.response.FeedItem;

/** A feed whose even rows page sideways through their own items, as an app would build it. */
public class CarbonFeedPagerFragmentTest extends ListHost {
    @Test
    public void pagerRowPagesAndTapsPostRowAndPage() {
        Feed feed = new Feed();
        RecyclerView list = show(feed).findViewById(R.id.carbon_recycler_view);
        View pagerRow = list.findViewHolderForAdapterPosition(0).itemView;
        View plainRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Item 1", text(pagerRow, R.id.carbon_feed_view_pager_title));
        // Pages are counted from 1: this is the first of three.
        assertEquals("1/3", text(pagerRow, R.id.carbon_feed_view_pager_page_number));
        // Pager rows run edge to edge, while plain rows get a left inset.
        assertEquals(0, list.getLayoutManager().getLeftDecorationWidth(pagerRow));
        assertTrue(list.getLayoutManager().getLeftDecorationWidth(plainRow) > 0);

        ViewPager pager = pager(pagerRow);
        pager.setCurrentItem(1);
        idle();
        assertEquals("2/3", text(pagerRow, R.id.carbon_feed_view_pager_page_number));
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("Page 2".equals(((TextView) pager.getChildAt(i)).getText().toString())) {
                pager.getChildAt(i).performClick();
            }
        }
        // The tap reports both the row, 0, and the page within it, 1.
        assertEquals(0, lastClick.getPosition());
        assertEquals(1, lastClick.getPagerPosition());

        // Kept so the test can check it is reused after paging away and back.
        View firstPage = pager.getChildAt(0);
        // Jumps without animation to the last page and back to the first.
        pager.setCurrentItem(2, false);
        idle();
        pager.setCurrentItem(0, false);
        idle();
        assertEquals("1/3", text(pagerRow, R.id.carbon_feed_view_pager_page_number));
        assertEquals("Page 1", shown(pager));
        assertTrue("a page left behind is reused", firstPage.getParent() == pager);

        plainRow.performClick();
        assertEquals(1, lastClick.getPosition());
        // Only feed page 0 was requested; paging sideways within a row asks for no feed page.
        assertEquals(Arrays.asList(0), feed.source.requested);
    }

    @Test
    public void aFeedOutOfViewDoesNotOpenTheTappedItemAgain() {
        Feed feed = new Feed();
        RecyclerView list = show(feed).findViewById(R.id.carbon_recycler_view);
        // Once hidden from the user, the feed ignores row taps.
        feed.setUserVisibleHint(false);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(lastClick);
    }

    @Test
    public void aPagerRowShownForAnotherPagerRowKeepsEachRowsPage() {
        Feed feed = new Feed();
        RecyclerView list = show(feed).findViewById(R.id.carbon_recycler_view);
        Adapter adapter = feed.getAdapter();
        // One holder is bound for row 0, then row 2, then row 0 again, as recycling would do.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 2);
        pager(holder.itemView).setCurrentItem(1);
        adapter.onBindViewHolder(holder, 0);
        // The page set while the holder showed row 2 must not carry over to row 0.
        assertEquals("1/3", text(holder.itemView, R.id.carbon_feed_view_pager_page_number));
    }

    @Test
    public void aPagerRowWhoseItemIdIsNoNumberShows() {
        RecyclerView list = show(new Feed()).findViewById(R.id.carbon_recycler_view);
        // The pager's id comes from the item's id, so a row whose id is no number must still bind.
        Adapter adapter = new Adapter(list.getContext(), new ArrayList<>(Arrays.asList(new FeedItem("N-01", "Spor: haber 1", null))));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Spor: haber 1", text(holder.itemView, R.id.carbon_feed_view_pager_title));
    }

    /** The page in view; pages left behind were recycled into the ones shown. */
    private static String shown(ViewPager pager) {
        // At page 0 the default offscreen limit of one page keeps two pages attached.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is the one whose left edge sits at the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return ((TextView) pager.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** The row's pager (its id comes from its item's). */
    private static ViewPager pager(View root) {
        if (root instanceof ViewPager) {
            return (ViewPager) root;
        }
        // Searches depth first; a view that is no group ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static final class Feed extends CarbonFeedPagerFragment<Adapter, FeedItem> {
        final Source source = new Source(5);

        @Override protected void fetchItems(int pageNumber) {
            source.fetch(pageNumber, itemListSubscriber());
        }

        @Override protected Adapter createListAdapter(ArrayList<FeedItem> items) {
            return new Adapter(getContext(), items);
        }
    }

    public static final class Adapter extends CarbonFeedPagerRecyclerAdapter<FeedItem, CarbonFeedPagerRecyclerAdapter.CarbonFeedViewHolder> {
        private final ArrayList<FeedItem> pages = new ArrayList<>();

        Adapter(Context context, ArrayList<FeedItem> items) {
            super(context, items, false);
            for (int i = 1; i <= 3; i++) {
                pages.add(new FeedItem("P" + i, "Page " + i, null));
            }
        }

        @Override protected FeedView createFeedView() {
            return new FeedView.Builder().layout(android.R.layout.simple_list_item_1).title(android.R.id.text1).build();
        }

        @Override protected String getPagerTitle(FeedItem feedItem) {
            return feedItem.getTitle();
        }

        @Override protected ArrayList<FeedItem> getPagerItems(int position) {
            // Even rows get the three pages; odd rows get null and show as plain rows.
            return position % 2 == 0 ? pages : null;
        }
    }
}
