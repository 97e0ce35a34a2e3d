package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonFeedAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import selsano.view.model.response.FeedItem;

/** The ListView feed as an app would use it: first page, next page on scroll, row taps; a row without an image. */
public class CarbonFeedFragmentTest extends ListHost {
    @Test
    public void firstPageThenNextOnScrollAndTapPostsTheClick() {
        Feed feed = new Feed();
        ListView list = show(feed).findViewById(R.id.carbon_list_view);
        // The first page holds 15 of the source's 20 items; the next page brings the last 5.
        assertEquals(15, feed.getAdapter().getCount());

        // Scrolling to the end asks for page 1 after page 0.
        list.smoothScrollToPosition(list.getCount() - 1);
        idle();
        assertEquals(Arrays.asList(0, 1), feed.source.requested);
        assertEquals(20, feed.getAdapter().getCount());

        list.setSelection(19);
        idle();
        // Child indices count from the first visible row, not from the top of the list.
        View row = list.getChildAt(19 - list.getFirstVisiblePosition());
        assertEquals("Item 20", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        row.performClick();
        // Item 20 sits at position 19, because clicks report the zero-based position.
        assertEquals(19, lastClick.getPosition());
    }

    @Test
    public void rowsOfALayoutWithoutAnImageShowTheirTitle() {
        Host screen = show(new Feed());
        CarbonFeedAdapter<FeedItem, CarbonFeedAdapter.CarbonFeedViewHolder> adapter = new CarbonFeedAdapter<FeedItem, CarbonFeedAdapter.CarbonFeedViewHolder>(
                screen, new ArrayList<>(Arrays.asList(new FeedItem("1", "Item 1", null)))) {
            @Override protected FeedView createFeedView() {
                return new FeedView.Builder().layout(android.R.layout.simple_list_item_1).title(android.R.id.text1).build();
            }
        };
        // Without an image view, the row is the layout's TextView itself, carrying the title.
        assertEquals("Item 1", ((TextView) adapter.getView(0, null, new ListView(screen))).getText().toString());
    }

    public static final class Feed extends CarbonFeedFragment<Adapter, FeedItem> {
        final Source source = new Source(20);

        @Override protected void fetchItems(int pageNumber) {
            source.fetch(pageNumber, itemListSubscriber());
        }

        @Override protected Adapter createListAdapter(ArrayList<FeedItem> items) {
            return new Adapter(getContext(), items);
        }
    }

    public static final class Adapter extends CarbonFeedAdapter<FeedItem, CarbonFeedAdapter.CarbonFeedViewHolder> {
        Adapter(Context context, ArrayList<FeedItem> items) {
            super(context, items);
        }

        @Override protected FeedView createFeedView() {
            return new FeedView.Builder().layout(android.R.layout.activity_list_item).image(android.R.id.icon).title(android.R.id.text1).build();
        }
    }
}
