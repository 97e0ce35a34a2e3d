/*
 * Sends the outcome of an interstitial ad load out through the default EventBus. A close or a load
 * failure becomes an event with no payload. A successful load hands the ad to CarbonApp's
 * pushInterstitialAd and posts a SplashInterstitialAdLoadedEvent that carries it.
 */
package com.garrinix.carbon.listener;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.event.InterstitialAdClosedEvent;
import com.garrinix.carbon.event.InterstitialAdFailedEvent;
import com.garrinix.carbon.event.SplashInterstitialAdLoadedEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class CarbonInterstitialAdListener extends AdListener {
    private static final String TAG = CarbonInterstitialAdListener.class.getSimpleName();

    private PublisherInterstitialAd interstitialAd;

    public CarbonInterstitialAdListener(PublisherInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        EventBus.getDefault().post(new InterstitialAdClosedEvent());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        EventBus.getDefault().post(new InterstitialAdFailedEvent());
        CLog.e(TAG, "Failed to load interstitial ad with ad unit: " + interstitialAd.getAdUnitId());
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
        // The ad is handed on only when isLoaded reports true, so no subscriber receives an ad
        // that cannot be shown yet; the success line is logged either way.
        if (interstitialAd.isLoaded()) {
            CarbonApp.getInstance().pushInterstitialAd(interstitialAd);
            EventBus.getDefault().post(new SplashInterstitialAdLoadedEvent(interstitialAd));
        }
        CLog.i(TAG, "Loaded interstitial ad with ad unit: " + interstitialAd.getAdUnitId());
    }
}
