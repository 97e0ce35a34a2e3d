/*
 * Puts a paged feed into an ObservableListView: the base class loads the items, and this fragment
 * creates the adapter, replaces its items for the first page, appends later pages and asks for the
 * next page when scrolling stops near the end. A ProgressBar footer shows loading; hiding removes
 * it from the list, and a retry or a new query adds it back. The feed-ad hooks are left empty.
 */
package com.garrinix.carbon.fragment;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonBaseTypeAdapter;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

/**
 * Base fragment for displaying a list.
 */
public abstract class CarbonListFragment<A extends CarbonBaseTypeAdapter, I> extends CarbonBaseListFragment<I> implements AbsListView.OnScrollListener {

    private ObservableListView listView;
    private A adapter;
    private ProgressBar loadMoreFooter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated so that any of this class's overrides run during it find
        // the list view rather than null.
        listView = (ObservableListView) view.findViewById(R.id.carbon_list_view);
        super.onViewCreated(view, savedInstanceState);
        listView.setOnScrollListener(this);
        addLoadMoreFooter();
    }

    @Override
    protected void createAndSetListAdapter(ArrayList<I> feedItems) {
        adapter = createListAdapter(feedItems);
        listView.setAdapter(adapter);
    }

    @Override
    protected void addItemsToAdapter(ArrayList<I> feedItems) {
        // The first page replaces the adapter's items, as after a refresh, while each later page
        // is appended below them.
        if (pageNumber == getFirstPageNumber()) {
            adapter.setItems(feedItems);
        } else {
            adapter.addItems(feedItems);
        }
    }

    @Override
    protected void clearAdapter() {
        // The adapter is null until createAndSetListAdapter has run.
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    protected boolean isAdapterNullOrEmpty() {
        return listView.getAdapter() == null || listView.getAdapter().isEmpty();
    }

    @Override
    protected void setListVisibility(int visibility) {
        listView.setVisibility(visibility);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        addLoadMoreFooter();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when scrolling stops, the last visible row is within PAGING_VISIBLE_THRESHOLD
        // of getCount, which includes the footer, and a new page is allowed. With 50 rows and a
        // threshold of T, it loads once the last visible position reaches 50 minus T.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (listView.getLastVisiblePosition() >= listView.getCount() - PAGING_VISIBLE_THRESHOLD && incrementPageNumber
                    && isPagingEnabled()) {
                // make sure the next page is only loaded once
                pageNumber++;
                onLoadMore(pageNumber);
                // Stays false until set true again, so further idle scrolls near the end do not
                // ask for the same page twice.
                incrementPageNumber = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // No-op
    }

    /**
     * The footer is inflated once and reused; INVISIBLE keeps its space without showing it, and it
     * is added only when the list has no footer yet, so repeated calls add it at most once.
     */
    @SuppressLint("InflateParams")
    private void addLoadMoreFooter() {
        if (isPagingEnabled()) {
            if (loadMoreFooter == null) {
                loadMoreFooter = (ProgressBar) LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_carbon_footer_load_more, null, false);
                loadMoreFooter.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(getProgressBarColorResId()),
                        PorterDuff.Mode.SRC_IN);
            }
            loadMoreFooter.setVisibility(View.INVISIBLE);
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(loadMoreFooter);
            }
        }
    }

    /**
     * Only changes visibility; once hideLoadMoreFooter has removed the footer, it stays off the
     * list until addLoadMoreFooter adds it again.
     */
    @Override
    protected void showLoadMoreFooter() {
        if (loadMoreFooter != null) {
            loadMoreFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the footer entirely instead of hiding it, so no empty row is left at the end of the
     * list.
     */
    @Override
    protected void hideLoadMoreFooter() {
        if (loadMoreFooter != null && listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(loadMoreFooter);
        }
    }

    @Override
    protected void jumpToTop() {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    protected abstract A createListAdapter(ArrayList<I> feedItems);

    @Override
    protected void startLoadingFeedAds() {
    }

    @Override
    protected void pauseLoadingFeedAds() {
    }

    protected final ObservableListView getListView() {
        return listView;
    }

    protected final A getAdapter() {
        return adapter;
    }

    /**
     * Package-private hook; after the base class handles the query, the footer is restored for the
     * new results.
     */
    @Override
    void onQuerySubmitted() {
        super.onQuerySubmitted();
        // previously we may have removed the load more view too. Restore it if to be adding paging
        addLoadMoreFooter();
    }
}
