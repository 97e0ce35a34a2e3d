/*
 * One video ad slot from the manifest, holding a publisher tag, a type string and a period as
 * given by the JSON. The tag is the only field with a setter, so it alone can be replaced after
 * parsing.
 */
package com.garrinix.carbon.seamless.network.model;

public final class VideoAd {

    private String publisherTag;
    private String type;
    private int period;

    public final void setPublisherTag(final String publisherTag) {
        this.publisherTag = publisherTag;
    }

    public final String getPublisherTag() {
        return publisherTag;
    }

    public final String getType() {
        return type;
    }

    public final int getPeriod() {
        return period;
    }

    @Override
    public final String toString() {
        return "VideoAd{" +
                "publisherTag='" + publisherTag + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
