package com.garrinix.carbon.core;

import com.garrinix.carbon.utils.CarbonTextUtils;

/**
 * The drawer section (parent) and sub section (child) the user is in; toString gives the screen
 * name prefix, "Parent - Child", skipping empty parts.
 */
public final class CarbonCategoryHierarchy {
    /**
     * Both are null until set.
     */
    private String parent;
    private String child;

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getChild() {
        return child;
    }

    public void setChild(String child) {
        this.child = child;
    }

    /**
     * Built on every call, so it follows later changes to parent and child.
     */
    @Override
    public String toString() {
        return CarbonTextUtils.joinWithDash(parent, child);
    }
}
