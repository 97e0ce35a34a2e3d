package com.garrinix.carbon.player;

import com.garrinix.carbon.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Companion ad slots shown beside the video ad: the container view in the video layout and the
 * slot size.
 */
public enum CarbonCompanion {
    /**
     * The view id, then the slot's width and height.
     */
    MRE(R.id.carbon_video_companion_mre, 300, 250);

    /**
     * In declaration order; the controller matches slots to views by this order.
     */
    public static final List<CarbonCompanion> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

    /**
     * A view id from R.id in the video layout, not a layout resource.
     */
    private final int layoutId;
    private final int width;
    private final int height;

    CarbonCompanion(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
