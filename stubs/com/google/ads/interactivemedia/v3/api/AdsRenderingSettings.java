// Stand-in for the IMA SDK: ad rendering settings; the mime types are accepted, not kept.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public final class AdsRenderingSettings {
    AdsRenderingSettings() {
    }

    public void setMimeTypes(List<String> mimeTypes) {
    }
}
