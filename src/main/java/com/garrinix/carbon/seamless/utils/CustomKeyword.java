/*
 * Holds one custom targeting key with its list of values, put together with the Builder, which
 * sets the key and appends values in call order.
 */
package com.garrinix.carbon.seamless.utils;

import java.util.ArrayList;
import java.util.List;

public class CustomKeyword {

    private final String key;

    private final List<String> values;

    public CustomKeyword(Builder builder) {
        key = builder.key;
        // The built keyword shares the builder's list, so values added after build also appear in
        // it.
        values = builder.values;
    }

    public String getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }

    public static final class Builder {

        private String key;

        private List<String> values = new ArrayList<>();

        public Builder() {
        }

        public final Builder withKey(String key) {
            this.key = key;
            return this;
        }

        public final Builder addValue(String value) {
            values.add(value);
            return this;
        }

        public final CustomKeyword build() {
            return new CustomKeyword(this);
        }

    }

}
