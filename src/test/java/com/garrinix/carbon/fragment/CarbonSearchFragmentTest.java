package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.widget.CarbonMultiStateView;

import org.junit.Test;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import selsano.view.model.response.FeedItem;

/** Search screens as an app would add them: nothing until a query is submitted, then its results. */
public class CarbonSearchFragmentTest extends ListHost {
    @Test
    public void recyclerSearchShowsTheResultsOfTheSubmittedQueryOrTheEmptySearchText() {
        RecyclerSearch search = new RecyclerSearch();
        Host host = show(search);
        // No fetch happens before a query is submitted.
        assertNull(search.query);
        // The hint must be in place before any search.
        assertEquals("Search", search.getSearchView().getQueryHint().toString());

        submit(search.getSearchView(), "news");
        RecyclerView list = host.findViewById(R.id.carbon_recycler_view);
        // These are the 15 results that results() names after the query.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("news 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        // "none" yields an empty list, which shows the search's own empty text rather than the
        // feed's.
        submit(search.getSearchView(), "none");
        assertEquals(CarbonMultiStateView.State.EMPTY, search.getMultiStateView().getState());
        assertEquals("No results for this search.", ((TextView) host.findViewById(R.id.carbon_multi_state_frame_layout)
                .findViewWithTag("empty_text")).getText().toString());
    }

    @Test
    public void listSearchShowsTheResultsOfTheSubmittedQuery() {
        ListSearch search = new ListSearch();
        ListView list = show(search).findViewById(R.id.carbon_list_view);
        // The list gets no adapter until the first results arrive.
        assertNull(list.getAdapter());
        submit(search.getSearchView(), "music");
        assertEquals(15, search.getAdapter().getCount());
        assertEquals("music 1", search.getAdapter().getItem(0).getTitle());
    }

    private static void submit(SearchView searchView, String query) {
        // Passing true submits the query as the keyboard's search key would; the results then
        // arrive on the main looper.
        searchView.setQuery(query, true);
        idle();
    }

    /** Fifteen results named after the query; none for "none". */
    static void results(String query, Subscriber<ArrayList<FeedItem>> subscriber) {
        ArrayList<FeedItem> items = new ArrayList<>();
        // For "none" the condition fails at once, so the list stays empty. Ids are query + i and
        // titles are query + " " + i, for example "news 1".
        for (int i = 1; i <= 15 && !"none".equals(query); i++) {
            items.add(new FeedItem(query + i, query + " " + i, null));
        }
        // Delivery is posted to the main looper, so callers must idle before they read the list.
        Observable.just(items).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public static final class RecyclerSearch extends CarbonSearchRecyclerFragment<CarbonFeedRecyclerFragmentTest.Adapter, FeedItem> {
        String query;

        @Override protected void fetchItems(String query, int pageNumber) {
            this.query = query;
            results(query, itemListSubscriber());
        }

        @Override protected CarbonFeedRecyclerFragmentTest.Adapter createListAdapter(ArrayList<FeedItem> items) {
            return new CarbonFeedRecyclerFragmentTest.Adapter(getContext(), items);
        }
    }

    public static final class ListSearch extends CarbonSearchFragment<CarbonFeedFragmentTest.Adapter, FeedItem> {
        @Override protected void fetchItems(String query, int pageNumber) {
            results(query, itemListSubscriber());
        }

        @Override protected CarbonFeedFragmentTest.Adapter createListAdapter(ArrayList<FeedItem> items) {
            return new CarbonFeedFragmentTest.Adapter(getContext(), items);
        }
    }
}
