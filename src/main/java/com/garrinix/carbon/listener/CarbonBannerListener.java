/*
 * Reacts to the load result of one banner ad view inside its container view. On success it swaps
 * the loaded ad view into the container, makes the container visible if asked to, and posts an
 * AdLoadedEvent for the container on the default EventBus. On failure it hides the container and
 * logs the ad unit.
 */
package com.garrinix.carbon.listener;

import android.view.View;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.event.AdLoadedEvent;
import com.garrinix.carbon.widget.CarbonAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class CarbonBannerListener extends AdListener {
    private static final String TAG = CarbonBannerListener.class.getSimpleName();

    private final CarbonAdView adViewContainer;
    private final PublisherAdView adView;
    private final boolean changeVisibility;

    public CarbonBannerListener(CarbonAdView adViewContainer, PublisherAdView adView, boolean changeVisibility) {
        this.adViewContainer = adViewContainer;
        this.adView = adView;
        this.changeVisibility = changeVisibility;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // GONE is applied whatever changeVisibility says, so a failed ad takes no layout space.
        adViewContainer.setVisibility(View.GONE);
        CLog.e(TAG, "Failed to load standalone ad with ad unit: " + adView.getAdUnitId());
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // An Android view can have only one parent, so the container is emptied before the ad view
        // is added; a second load callback would otherwise try to add the same view twice.
        adViewContainer.removeAllViews();
        adViewContainer.addView(adView);
        if (changeVisibility) {
            adViewContainer.setVisibility(View.VISIBLE);
        }
        EventBus.getDefault().post(new AdLoadedEvent(adViewContainer));
        CLog.i(TAG, "Loaded standalone ad with ad unit: " + adView.getAdUnitId());
    }
}
