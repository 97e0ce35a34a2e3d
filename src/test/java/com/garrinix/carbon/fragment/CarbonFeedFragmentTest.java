package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonFeedAdapter;
import com.garrinix.carbon.fragment.ListHost.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

/** The ListView feed as an app would use it: rows without images, next page on scroll, row taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListHost.App.class)
public class CarbonFeedFragmentTest {

    @Before
    public void setUp() {
        StubServer.ensureRunning();
    }

    @After
    public void tearDown() {
        ListHost.close();
    }

    @Test
    public void firstPageThenNextOnScrollAndTapPostsTheClick() {
        Feed feed = new Feed();
        ListView list = ListHost.show(feed).findViewById(R.id.carbon_list_view);
        assertEquals(15, feed.getAdapter().getCount());

        list.smoothScrollToPosition(list.getCount() - 1);
        ListHost.idle();
        assertEquals(Arrays.asList(0, 1), feed.source.requested);
        assertEquals(20, feed.getAdapter().getCount());

        list.setSelection(19);
        ListHost.idle();
        TextView row = (TextView) list.getChildAt(19 - list.getFirstVisiblePosition());
        assertEquals("Item 20", row.getText().toString());
        row.performClick();
        assertEquals(19, ListHost.lastClick.getPosition());
    }

    public static final class Feed extends CarbonFeedFragment<Adapter, Item> {
        final ListHost.Source source = new ListHost.Source(20);

        @Override protected void fetchItems(int pageNumber) {
            source.fetch(pageNumber, itemListSubscriber(), Item.class);
        }

        @Override protected Adapter createListAdapter(ArrayList<Item> items) {
            return new Adapter(getContext(), items);
        }
    }

    public static final class Adapter extends CarbonFeedAdapter<Item, CarbonFeedAdapter.CarbonFeedViewHolder> {
        Adapter(Context context, ArrayList<Item> items) {
            super(context, items);
        }

        @Override protected FeedView createFeedView() {
            return new FeedView.Builder().layout(android.R.layout.simple_list_item_1).title(android.R.id.text1).build();
        }
    }
}
