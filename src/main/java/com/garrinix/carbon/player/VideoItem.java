package com.garrinix.carbon.player;

import com.garrinix.carbon.seamless.network.model.VideoAd;
import com.garrinix.carbon.seamless.network.model.VideoAdContainer;

/**
 * A video to play: its stream url and the ad breaks (pre-, mid- and post-roll) that go with it.
 */
public class VideoItem {

    private final String videoUrl;
    private final VideoAdContainer videoAdContainer;

    /**
     * Either may be null. A null container makes every publisher tag null.
     */
    public VideoItem(String videoUrl, VideoAdContainer videoAdContainer) {
        this.videoUrl = videoUrl;
        this.videoAdContainer = videoAdContainer;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public VideoAdContainer getVideoAdContainer() {
        return videoAdContainer;
    }

    /**
     * Null when there is no ad container or no pre-roll; the same holds for the other breaks.
     */
    public String getPreRollPublisherTag() {
        return videoAdContainer == null ? null : getPublisherTag(videoAdContainer.getPreRoll());
    }

    public String getMidRollPublisherTag() {
        return videoAdContainer == null ? null : getPublisherTag(videoAdContainer.getMidRoll());
    }

    public String getPostRollPublisherTag() {
        return videoAdContainer == null ? null : getPublisherTag(videoAdContainer.getPostRoll());
    }

    /**
     * The tag is passed through unchanged from the break.
     */
    private static String getPublisherTag(VideoAd videoAd) {
        return videoAd == null ? null : videoAd.getPublisherTag();
    }
}
