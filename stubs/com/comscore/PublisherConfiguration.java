// Stand-in for comScore analytics: a publisher's id (the secret, app name and auto-update mode are accepted, not kept).
package com.comscore;

public final class PublisherConfiguration extends ClientConfiguration {
    final String publisherId;

    private PublisherConfiguration(Builder b) {
        publisherId = b.publisherId;
    }

    public static final class Builder {
        private String publisherId;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            return this;
        }

        public Builder applicationName(String applicationName) {
            return this;
        }

        public Builder usagePropertiesAutoUpdateMode(int mode) {
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
