/*
 * Event carrying the PublisherInterstitialAd loaded during the splash screen, so a receiver can
 * show that same ad instance.
 */
package com.garrinix.carbon.event;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class SplashInterstitialAdLoadedEvent {

    private PublisherInterstitialAd interstitialAd;

    public SplashInterstitialAdLoadedEvent(PublisherInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public PublisherInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
