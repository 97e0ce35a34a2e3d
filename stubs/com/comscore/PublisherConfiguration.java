// Stand-in for comScore analytics: a publisher's id, secret and app name.
package com.comscore;

public final class PublisherConfiguration extends ClientConfiguration {
    final String publisherId;
    final String publisherSecret;
    final String applicationName;
    final int usagePropertiesAutoUpdateMode;

    private PublisherConfiguration(Builder b) {
        publisherId = b.publisherId;
        publisherSecret = b.publisherSecret;
        applicationName = b.applicationName;
        usagePropertiesAutoUpdateMode = b.mode;
    }

    public static final class Builder {
        private String publisherId;
        private String publisherSecret;
        private String applicationName;
        private int mode;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            this.publisherSecret = publisherSecret;
            return this;
        }

        public Builder applicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public Builder usagePropertiesAutoUpdateMode(int mode) {
            this.mode = mode;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
