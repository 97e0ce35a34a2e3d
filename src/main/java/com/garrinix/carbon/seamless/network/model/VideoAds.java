/*
 * The video-ad part of the manifest: a list of video ad containers and a flag choosing the default
 * IMA player. getDefaultVideoAdContainer finds the container for the "default" category through
 * AdContainerUtils.
 */
package com.garrinix.carbon.seamless.network.model;

import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.utils.AdContainerUtils;

import java.util.List;

public final class VideoAds {

    private List<VideoAdContainer> ads;
    private boolean useDefaultImaPlayer;

    public final boolean useDefaultImaPlayer() {
        return useDefaultImaPlayer;
    }

    public final List<VideoAdContainer> getAds() {
        return ads;
    }

    public final VideoAdContainer getDefaultVideoAdContainer() {
        return getVideoAdContainer(AdConfig.AD_CATEGORY_DEFAULT);
    }

    /**
     * Every category lookup goes through here; the public method uses only the "default" category.
     */
    private VideoAdContainer getVideoAdContainer(final String category) {
        return AdContainerUtils.getAdContainer(ads, category);
    }

    @Override
    public final String toString() {
        return "VideoAds{" +
                "useDefaultImaPlayer=" + useDefaultImaPlayer +
                ", ads=" + ads +
                '}';
    }
}
