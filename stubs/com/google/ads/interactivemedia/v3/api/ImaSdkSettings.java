// Stand-in for the IMA SDK: SDK settings (UI language).
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    private String language;

    public void setLanguage(String language) {
        this.language = language;
    }
}
