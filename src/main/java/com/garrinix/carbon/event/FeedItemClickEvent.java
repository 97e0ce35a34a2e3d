/*
 * Event describing a click on a feed item: the list of items, the clicked index in it, and an
 * optional pager position.
 */
package com.garrinix.carbon.event;

import com.garrinix.carbon.network.model.CarbonFeedInterface;

import java.util.ArrayList;

public final class FeedItemClickEvent<M extends CarbonFeedInterface> {

    private final ArrayList<M> feedItems;
    private final int position;
    /**
     * Not final; the two constructors without a pager position leave it at 0.
     */
    private int pagerPosition;

    public FeedItemClickEvent(ArrayList<M> feedItems, int position) {
        this.feedItems = feedItems;
        this.position = position;
    }

    public FeedItemClickEvent(ArrayList<M> feedItems, int position, int pagerPosition) {
        this.feedItems = feedItems;
        this.position = position;
        this.pagerPosition = pagerPosition;
    }

    /**
     * Wraps the single item in a new one-element list, so receivers always get a list, with the
     * clicked index 0.
     */
    public FeedItemClickEvent(M feedItem) {
        this.feedItems = new ArrayList<>(1);
        this.feedItems.add(feedItem);
        this.position = 0;
    }

    public final int getPagerPosition() {
        return pagerPosition;
    }

    public final int getPosition() {
        return position;
    }

    public final ArrayList<M> getFeedItems() {
        return feedItems;
    }
}
