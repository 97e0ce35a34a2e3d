/*
 * Immutable video settings (URL, share URL, screen name, live flag) built through a fluent Builder
 * and passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order, since values are read back by position.
 */
package com.garrinix.carbon.config;

import android.os.Parcel;
import android.os.Parcelable;

public final class CarbonVideoConfig implements Parcelable {
    private final String videoUrl;
    private final String videoShareUrl;
    private final String screenName;
    private final boolean liveStream;

    public final String getVideoUrl() {
        return videoUrl;
    }

    public final String getVideoShareUrl() {
        return videoShareUrl;
    }

    public final String getScreenName() {
        return screenName;
    }

    public final boolean liveStream() {
        return liveStream;
    }

    public static Builder builder(String videoUrl) {
        return new Builder(videoUrl);
    }

    private CarbonVideoConfig(Builder builder) {
        videoUrl = builder.videoUrl;
        videoShareUrl = builder.videoShareUrl;
        screenName = builder.screenName;
        liveStream = builder.liveStream;
    }

    /**
     * Reads in the order writeToParcel wrote: three strings, then one byte where any non-zero
     * value means live.
     */
    protected CarbonVideoConfig(Parcel in) {
        videoUrl = in.readString();
        videoShareUrl = in.readString();
        screenName = in.readString();
        liveStream = in.readByte() != 0;
    }

    public final static class Builder {
        private String videoUrl;
        private String videoShareUrl;
        private String screenName;
        private boolean liveStream;

        /**
         * The video URL is the only value set at construction; unset fields stay null, and
         * liveStream stays false.
         */
        public Builder(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public final Builder videoShareUrl(String videoShareUrl) {
            this.videoShareUrl = videoShareUrl;
            return this;
        }

        public final Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public final Builder liveStream(boolean liveStream) {
            this.liveStream = liveStream;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls on the same builder don't
         * change an object already built.
         */
        public final CarbonVideoConfig build() {
            return new CarbonVideoConfig(this);
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeString(videoShareUrl);
        dest.writeString(screenName);
        // Encodes the flag as one byte: true writes 1, false writes 0.
        dest.writeByte((byte) (liveStream ? 1 : 0));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<CarbonVideoConfig> CREATOR = new Parcelable.Creator<CarbonVideoConfig>() {
        @Override
        public final CarbonVideoConfig createFromParcel(Parcel in) {
            return new CarbonVideoConfig(in);
        }

        @Override
        public final CarbonVideoConfig[] newArray(int size) {
            return new CarbonVideoConfig[size];
        }
    };
}
