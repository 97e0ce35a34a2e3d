package com.garrinix.carbon.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarbonTextUtilsTest {
    @Test
    public void joinSkipsEmptyItems() {
        // Null and empty items are dropped without leaving a doubled separator.
        assertEquals("a_b", CarbonTextUtils.joinWithUnderscore(null, "a", "", "b", null));
        // joinWithDash puts spaces around the dash; joinWithDashNoSpace does not.
        assertEquals("news - tag", CarbonTextUtils.joinWithDash("", "news", null, "tag"));
        assertEquals("u-1.0-144", CarbonTextUtils.joinWithDashNoSpace("u", "1.0", "144"));
        // When every item is empty the result is "", not null.
        assertEquals("", CarbonTextUtils.join("-", "", null));
    }

    @Test
    public void capitalizeFirstChar() {
        assertEquals("Haber", CarbonTextUtils.capitalizeFirstChar("haber"));
        // Null gives "", not null.
        assertEquals("", CarbonTextUtils.capitalizeFirstChar(null));
    }
}
