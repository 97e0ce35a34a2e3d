/*
 * Holds one lazily created shared object that asks AdColony for an interstitial in the zone named
 * by CarbonApp's zone id resource, keeps the last filled ad for getAd, and forwards the ad's close
 * event to one registered listener. The isFetching flag blocks a new request while one is open,
 * and the fill and no-fill callbacks clear it.
 */
package com.garrinix.carbon.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.garrinix.carbon.core.CarbonApp;

public class AdColonySdk {
    private static AdColonySdk mInstance;
    private boolean isFetching;
    private String TAG = "AdColonySdkImp";
    private OnAdClosedListener onAdClosed;
    private AdColonyInterstitial adColonyInterstitial;

    private AdColonySdk() {
    }

    /**
     * Creates the object on the first call; later calls return the same one.
     */
    public static AdColonySdk getInstance() {
        if (mInstance == null) {
            mInstance = new AdColonySdk();
        }
        return mInstance;
    }

    public void request() {
        if (!isFetching) {
            AdColony.requestInterstitial(CarbonApp.getInstance().getString(CarbonApp.getInstance().getAdColonyZoneIdResId()), new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    adColonyInterstitial = ad;
                    isFetching = false;
                }

                @Override
                public void onRequestNotFilled(AdColonyZone error) {
                    super.onRequestNotFilled(error);
                    // A no-fill clears the stored ad, so getAd returns null until a later request
                    // is filled.
                    adColonyInterstitial = null;
                    isFetching = false;
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    if (onAdClosed != null) {
                        onAdClosed.onAdComplete();
                    }
                    super.onClosed(ad);
                }

            });
            // Set after issuing the request, so further request calls are ignored until a fill or
            // no-fill callback clears it.
            isFetching = true;
        }
    }

    public AdColonyInterstitial getAd() {
        return adColonyInterstitial;
    }

    public void setOnAdClosed(OnAdClosedListener onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    public interface OnAdClosedListener {

        void onAdComplete();
    }
}
