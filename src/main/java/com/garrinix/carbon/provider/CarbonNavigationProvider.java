package com.garrinix.carbon.provider;

import android.content.Context;

import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.event.MenuItemClickEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonMenuInterface;

/**
 * Where the app goes when a drawer menu item or a feed item is chosen.
 */
public interface CarbonNavigationProvider {
    <T extends CarbonMenuInterface> void onMenuItemClicked(Context context, MenuItemClickEvent<T> event);

    <T extends CarbonFeedInterface> void onFeedItemClicked(Context context, FeedItemClickEvent<T> event);
}
