/*
 * The static methods keep a single chosen test manifest URL in Hawk storage, and remove() clears
 * it. An instance is the parsed test-config response, listing named manifest URLs under the JSON
 * key "data".
 */
package com.garrinix.carbon.seamless.network.model;

import com.orhanobut.hawk.Hawk;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class TestConfig extends BaseResponse {

    private static final String KEY_TEST_MANIFEST_URL = "carbon_seamless_test_manifest_url";

    public static String get() {
        return Hawk.get(KEY_TEST_MANIFEST_URL);
    }

    /**
     * Overwrites any URL saved earlier.
     */
    public static void save(final String manifestUrl) {
        Hawk.put(KEY_TEST_MANIFEST_URL, manifestUrl);
    }

    public static boolean exists() {
        return Hawk.contains(KEY_TEST_MANIFEST_URL);
    }

    public static void remove() {
        Hawk.remove(KEY_TEST_MANIFEST_URL);
    }

    @SerializedName("data")
    private List<TestData> dataList;

    public final List<TestData> getDataList() {
        return dataList;
    }

    @Override
    public final String toString() {
        return "TestConfig{" +
                "dataList=" + dataList +
                '}';
    }

    /**
     * One entry of the test list, pairing a display name with the manifest URL it points to.
     */
    public static final class TestData {

        private String url;
        private String name;

        public final String getUrl() {
            return url;
        }

        public final String getName() {
            return name;
        }

        @Override
        public final String toString() {
            return "TestData{" +
                    "url='" + url + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
