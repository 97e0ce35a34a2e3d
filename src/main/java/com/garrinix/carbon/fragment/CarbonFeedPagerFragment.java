/*
 * Base for a feed page inside a pager, built on the recycler fragment. It keeps the "menu_item"
 * argument, sends feed item clicks to the app's navigation provider, lets an
 * EnableDisableRefreshEvent switch swipe refresh on or off, and shows or hides loading more by
 * toggling the wrapper adapter's load-more flag. Tablet configuration changes are ignored, and
 * rows are spaced by a pager spacing decoration.
 */
package com.garrinix.carbon.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.garrinix.carbon.adapter.CarbonFeedPagerRecyclerAdapter;
import com.garrinix.carbon.adapter.CarbonPagerSpacingItemDecoration;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.event.EnableDisableRefreshEvent;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.utils.BundleUtils;

/**
 * The menu item is read from the fragment arguments and kept for use when an item is clicked.
 */
public abstract class CarbonFeedPagerFragment<A extends CarbonFeedPagerRecyclerAdapter, F extends CarbonFeedInterface> extends CarbonRecyclerFragment<A, F> {

    private CarbonMenuInterface menuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuItem = BundleUtils.getParcelableFromBundle(getArguments(), "menu_item");
    }

    protected final CarbonMenuInterface getMenuItem() {
        return menuItem;
    }

    @SuppressWarnings("unused")
    public void onEvent(FeedItemClickEvent<F> event) {
        // Only the fragment the user can see navigates, so subscribed pager neighbours do not open
        // the item again.
        if (getUserVisibleHint()) {
            CarbonApp.getInstance().getNavigationProvider().onFeedItemClicked(getActivity(), event);
        }
    }

    /**
     * The event only acts when refresh is enabled for this fragment, so it cannot turn on swipe
     * refresh for a fragment that does not use it.
     */
    @SuppressWarnings("unused")
    public void onEvent(EnableDisableRefreshEvent event) {
        if (isRefreshEnabled()) {
            getSwipeRefreshLayout().setEnabled(event.isEnabled());
        }
    }

    /**
     * Left empty so a configuration change on a tablet leaves the pager page's layout unchanged.
     */
    @Override
    protected void handleTabletConfigurationChange(Configuration newConfig) {

    }

    /**
     * Does nothing while there is no wrapper adapter; otherwise the footer is driven by the
     * adapter's flag, not a separate view.
     */
    @Override
    protected void showLoadMoreFooter() {
        if(getLoadMoreWrapperAdapter() != null) {
            getLoadMoreWrapperAdapter().setLoadMoreEnabled(true);
        }
    }

    @Override
    protected void hideLoadMoreFooter() {
        if(getLoadMoreWrapperAdapter() != null) {
            getLoadMoreWrapperAdapter().setLoadMoreEnabled(false);
        }
    }

    /**
     * The spacing is the pixel offset of the resource from getItemPaddingResId, so subclasses
     * change it by overriding that id.
     */
    @Override
    protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration() {
        return new CarbonPagerSpacingItemDecoration(
                getResources().getDimensionPixelOffset(getItemPaddingResId()));
    }

}
