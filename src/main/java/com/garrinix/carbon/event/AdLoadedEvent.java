/*
 * Event carrying the CarbonAdView that has loaded, for receivers that act once an ad is ready.
 */
package com.garrinix.carbon.event;

import com.garrinix.carbon.widget.CarbonAdView;

public class AdLoadedEvent {
    private CarbonAdView carbonAdView;

    public AdLoadedEvent(CarbonAdView carbonAdView) {
        this.carbonAdView = carbonAdView;
    }

    public CarbonAdView getCarbonAdView() {
        return carbonAdView;
    }
}
