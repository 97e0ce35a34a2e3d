/*
 * Tracks, per fragment, whether an interstitial has been requested or closed during the current
 * visible period, so at most one request is made each time the fragment becomes visible. The
 * fragment is held through a WeakReference; once destroy clears it, showing and recording closes
 * do nothing. For example, a visible call requests an ad, a second visible call requests nothing,
 * an invisible call resets both flags, and the next visible call may request again.
 */
package com.garrinix.carbon.core;

import java.lang.ref.WeakReference;

public class CarbonInterstitialAdHandler {

    private static final String TAG = CarbonInterstitialAdHandler.class.getSimpleName();

    private boolean interstitialClosed;
    private boolean interstitialShown;

    private final WeakReference<CarbonBaseFragment> fragmentRef;

    CarbonInterstitialAdHandler(CarbonBaseFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    void onFragmentVisible() {
        showInterstitial();
    }

    private void showInterstitial() {
        if (isFragmentPresent()) {
            CarbonBaseFragment fragment = fragmentRef.get();

            if (!fragment.getUserVisibleHint()) {
                return;
            }

            if (!interstitialClosed && !interstitialShown) {
                CarbonApp.getInstance().showInterstitialAdIfPresent(fragment);
                interstitialShown = true;
            }
        }
    }

    void onFragmentInvisible() {
        interstitialClosed = false;
        interstitialShown = false;
    }

    void onInterstitialAdClosed() {
        // A close counts only while the fragment is the visible one.
        if (isFragmentPresent() && fragmentRef.get().getUserVisibleHint()) {
            interstitialClosed = true;
        }
    }

    void destroy() {
        fragmentRef.clear();
    }

    private boolean isFragmentPresent() {
        return fragmentRef.get() != null;
    }
}
