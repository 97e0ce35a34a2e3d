/*
 * Immutable event carrying the click-through URL of a tapped ad.
 */
package com.garrinix.carbon.event;

public class AdTappedEvent {

    private final String clickThroughUrl;

    public AdTappedEvent(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
}
