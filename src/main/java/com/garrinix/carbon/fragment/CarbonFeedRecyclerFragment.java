/*
 * Keeps the feed's "menu_item" argument for subclasses, sends feed item click events to the app's
 * navigation provider only while the fragment is visible to the user, and shows or hides loading
 * more by toggling the wrapper adapter's load-more flag.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;

import com.garrinix.carbon.adapter.CarbonFeedRecyclerAdapter;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.utils.BundleUtils;

/**
 * Recycler view counterpart of {@link com.garrinix.carbon.fragment.CarbonFeedFragment} with a load more footer.
 */
public abstract class CarbonFeedRecyclerFragment<A extends CarbonFeedRecyclerAdapter, F extends CarbonFeedInterface> extends CarbonRecyclerFragment<A, F> {

    private CarbonMenuInterface menuItem;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuItem = BundleUtils.getParcelableFromBundle(getArguments(), "menu_item");
    }

    protected final CarbonMenuInterface getMenuItem() {
        return menuItem;
    }

    @SuppressWarnings("unused")
    public void onEvent(FeedItemClickEvent<F> event) {
        // Only the fragment the user can see navigates, so other subscribed feed fragments do not
        // open the same item.
        if (getUserVisibleHint()) {
            CarbonApp.getInstance().getNavigationProvider().onFeedItemClicked(getActivity(), event);
        }
    }

    /**
     * Does nothing while there is no wrapper adapter.
     */
    @Override
    protected void showLoadMoreFooter() {
        if (getLoadMoreWrapperAdapter() != null) {
            getLoadMoreWrapperAdapter().setLoadMoreEnabled(true);
        }
    }

    @Override
    protected void hideLoadMoreFooter() {
        if (getLoadMoreWrapperAdapter() != null) {
            getLoadMoreWrapperAdapter().setLoadMoreEnabled(false);
        }
    }

}
