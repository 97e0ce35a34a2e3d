package com.garrinix.carbon.fragment;

import android.os.Bundle;

import com.garrinix.carbon.adapter.CarbonFeedAdapter;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.utils.BundleUtils;

/**
 * Parent fragment for showing a feed.
 *
 * The menu item is read from the fragment arguments and kept for use when an item is clicked.
 */
public abstract class CarbonFeedFragment<A extends CarbonFeedAdapter, F extends CarbonFeedInterface> extends CarbonListFragment<A, F> {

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
        if (getUserVisibleHint()) {
            CarbonApp.getInstance().getNavigationProvider().onFeedItemClicked(getActivity(),
                    event);
        }
    }
}
