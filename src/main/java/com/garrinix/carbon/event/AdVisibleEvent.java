/*
 * Event carrying the CarbonAdView that has become visible, for receivers that track ad visibility.
 */
package com.garrinix.carbon.event;

import com.garrinix.carbon.widget.CarbonAdView;

public class AdVisibleEvent {
    private CarbonAdView carbonAdView;

    public AdVisibleEvent(CarbonAdView carbonAdView) {
        this.carbonAdView = carbonAdView;
    }

    public CarbonAdView getCarbonAdView() {
        return carbonAdView;
    }
}
