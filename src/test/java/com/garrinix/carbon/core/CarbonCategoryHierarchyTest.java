package com.garrinix.carbon.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A hierarchy's name joins its non-empty parts; an empty part leaves out its " - " separator too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarbonCategoryHierarchyTest {

    @Test
    public void screenNameJoinsParentAndChildSkippingEmptyParts() {
        CarbonCategoryHierarchy hierarchy = new CarbonCategoryHierarchy();
        // A new hierarchy has neither part, so its name is the empty string.
        assertEquals("", hierarchy.toString());
        hierarchy.setParent("Series");
        assertEquals("Series", hierarchy.toString());
        hierarchy.setChild("Drama");
        assertEquals("Series - Drama", hierarchy.toString());
        // Emptying the parent drops it along with the separator, so only the child is left.
        hierarchy.setParent("");
        assertEquals("Drama", hierarchy.toString());
    }
}
