// Stand-in for the IMA SDK: SDK settings; the UI language is accepted, not kept.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    public void setLanguage(String language) {
    }
}
