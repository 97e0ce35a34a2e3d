// Stand-in for Play Services ads (DFP): an ad request's targeting, built and kept (the location is accepted, not kept); no network.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PublisherAdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public final Map<String, List<String>> customTargeting;
    public final List<String> keywords;
    public final String contentUrl;
    public final String publisherProvidedId;

    private PublisherAdRequest(Builder b) {
        customTargeting = b.targeting;
        keywords = b.keywords;
        contentUrl = b.contentUrl;
        publisherProvidedId = b.ppid;
    }

    public static final class Builder {
        private final Map<String, List<String>> targeting = new HashMap<>();
        private final List<String> keywords = new ArrayList<>();
        private String contentUrl;
        private String ppid;

        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, Collections.singletonList(value));
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            targeting.put(key, values);
            return this;
        }

        /**
         * Duplicate keywords stay in this list; Play Services keeps keywords as a set, so a
         * repeated one is dropped.
         */
        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setPublisherProvidedId(String id) {
            ppid = id;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
