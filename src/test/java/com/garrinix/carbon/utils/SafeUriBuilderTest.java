package com.garrinix.carbon.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeUriBuilderTest {
    @Test
    public void querySkipsMissingValuesAndJoinsLists() {
        String query = new SafeUriBuilder()
                .appendQueryParameter("iu", "/1234/video")
                .appendQueryParameter("ppid", null)
                .appendQueryParameter(null, "x")
                .appendQueryParameter("category", ",", "news", "sport")
                .appendQueryParameter("empty", ",", new String[0])
                .toString();
        // A null value, a null key and an empty list are all dropped. The list is joined with ','
        // and encoded as %2C, and '/' as %2F.
        assertEquals("iu=%2F1234%2Fvideo&category=news%2Csport", query);
        // With no parameters the result is "", with no '?'.
        assertEquals("", new SafeUriBuilder().toString());
    }
}
