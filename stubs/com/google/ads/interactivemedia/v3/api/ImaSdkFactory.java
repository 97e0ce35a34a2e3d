// Stand-in for the IMA SDK: makes the loader, requests, containers and settings.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new AdsLoader();
    }

    public AdsRenderingSettings createAdsRenderingSettings() {
        return new AdsRenderingSettings();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public CompanionAdSlot createCompanionAdSlot() {
        return new CompanionAdSlot();
    }
}
