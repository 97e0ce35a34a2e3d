/*
 * The top-level manifest payload, split into a display-ad part and a video-ad part; either part
 * may be null, and Manifest checks both before use.
 */
package com.garrinix.carbon.seamless.network.model;

public final class Data {

    private DisplayAds displayAds;
    private VideoAds videoAds;

    public final DisplayAds getDisplayAds() {
        return displayAds;
    }

    public final VideoAds getVideoAds() {
        return videoAds;
    }

    @Override
    public final String toString() {
        return "Data{" +
                "displayAds=" + displayAds +
                ", videoAds=" + videoAds +
                '}';
    }
}
