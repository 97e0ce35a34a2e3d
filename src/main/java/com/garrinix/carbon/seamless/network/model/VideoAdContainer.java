/*
 * The video ads for a set of categories, with one optional slot each for preroll, midroll and
 * postroll, read from the JSON keys of those names. getAds presents the three slots as a list in
 * play order.
 */
package com.garrinix.carbon.seamless.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public final class VideoAdContainer extends BaseAdContainer {

    @SerializedName("preroll")
    private VideoAd preRoll;
    @SerializedName("midroll")
    private VideoAd midRoll;
    @SerializedName("postroll")
    private VideoAd postRoll;

    /**
     * Marked transient so Gson neither reads nor writes it; getAds builds it lazily.
     */
    private transient List<VideoAd> ads;

    public final VideoAd getPreRoll() {
        return preRoll;
    }

    public final void setPreRoll(final VideoAd preRoll) {
        this.preRoll = preRoll;
    }

    public final VideoAd getMidRoll() {
        return midRoll;
    }

    public final void setMidRoll(final VideoAd midRoll) {
        this.midRoll = midRoll;
    }

    public final VideoAd getPostRoll() {
        return postRoll;
    }

    public final void setPostRoll(final VideoAd postRoll) {
        this.postRoll = postRoll;
    }

    /**
     * Always holds three entries, any of which may be null. The list is fixed-size and cached, so
     * setPreRoll, setMidRoll or setPostRoll called after the first getAds is not reflected in it.
     */
    public final List<VideoAd> getAds() {
        if (ads == null) {
            ads = Arrays.asList(preRoll, midRoll, postRoll);
        }
        return ads;
    }


    @Override
    public final String toString() {
        return "VideoAdContainer{" +
                "adCategories=" + getAdCategories() +
                ", preRoll=" + preRoll +
                ", midRoll=" + midRoll +
                ", postRoll=" + postRoll +
                '}';
    }
}
