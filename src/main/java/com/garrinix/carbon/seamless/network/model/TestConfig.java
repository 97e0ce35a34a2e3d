package com.garrinix.carbon.seamless.network.model;

import com.b.a.j;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * Test config list; the chosen test manifest URL is stored on its own under a separate key.
 */
public final class TestConfig extends BaseResponse {

    private static final String KEY_TEST_MANIFEST_URL = "carbon_seamless_test_manifest_url";

    public static String get() {
        return j.get(KEY_TEST_MANIFEST_URL);
    }

    public static void save(final String manifestUrl) {
        j.c(KEY_TEST_MANIFEST_URL, manifestUrl);
    }

    public static boolean exists() {
        return j.contains(KEY_TEST_MANIFEST_URL);
    }

    /**
     * Removing the stored URL makes exists() false again.
     */
    public static void remove() {
        j.remove(KEY_TEST_MANIFEST_URL);
    }

    @c_2("data")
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
