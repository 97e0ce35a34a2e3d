/*
 * An Ad placed inside a feed, adding the start position and the repeat frequency read from the
 * manifest; both stay 0 when the JSON omits them.
 */
package com.garrinix.carbon.seamless.network.model;

public final class FeedAd extends Ad {

    private int adStartIndex;

    private int adFrequency;

    public final int getAdStartIndex() {
        return adStartIndex;
    }

    public final int getAdFrequency() {
        return adFrequency;
    }

    @Override
    public final String toString() {
        return "FeedAd{" +
                "adStartIndex=" + adStartIndex +
                ", adFrequency=" + adFrequency +
                ", super =" + super.toString() +
                '}';
    }
}
