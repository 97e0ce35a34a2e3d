// Stand-in for the IMA SDK: a companion-ad slot; its container and size are accepted, not kept.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public final class CompanionAdSlot {
    CompanionAdSlot() {
    }

    public void setContainer(ViewGroup container) {
    }

    public void setSize(int width, int height) {
    }
}
