// Stand-in for the IMA SDK: ad rendering settings (accepted mime types).
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public final class AdsRenderingSettings {
    private List<String> mimeTypes;

    AdsRenderingSettings() {
    }

    public void setMimeTypes(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }
}
