/*
 * Decides, for each IMA ad, how the player reacts when the ad starts or is tapped. create returns
 * a helper that does nothing if the ad is null, if the Manifest asks for the default IMA player,
 * or if the ad is not served through GDFP. Otherwise it returns a helper that shifts the ad's
 * WebView upward inside its container. That helper also posts an AdTappedEvent carrying the
 * click-through URL. hasSameAd compares a given ad, using equals, with the ad fixed at creation.
 */
package com.garrinix.carbon.player;

import android.view.ViewGroup;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.event.AdTappedEvent;
import com.garrinix.carbon.seamless.network.model.Manifest;
import com.google.ads.interactivemedia.v3.api.Ad;

import java.lang.reflect.Field;

abstract class CarbonAdEventHelper {
    private static final String AD_SYSTEM_GDFP = "GDFP";

    private final Ad ad;

    static CarbonAdEventHelper create(Ad ad) {
        if (ad == null || Manifest.get().useDefaultImaPlayer() || !isDfpAd(ad)) {
            return new CarbonAdEventHelperDefault(ad);
        } else {
            return new CarbonAdEventHelperHacky(ad);
        }
    }

    /**
     * True when GDFP, ignoring case, appears among the wrapper systems or is the ad's own system.
     * For example, a wrapper list of {"gdfp"} matches whatever getAdSystem returns. A null wrapper
     * array counts as no wrappers.
     */
    private static boolean isDfpAd(Ad ad) {
        boolean isWrapper = false;
        String[] adWrapperIds = ad.getAdWrapperSystems();
        if (adWrapperIds != null) for (String adWrapperId : adWrapperIds) {
            if (AD_SYSTEM_GDFP.equalsIgnoreCase(adWrapperId)) isWrapper = true;
        }
        boolean isGdfpAd = AD_SYSTEM_GDFP.equalsIgnoreCase(ad.getAdSystem());
        return isWrapper || isGdfpAd;
    }

    /**
     * Private, so the two nested classes are the only possible subclasses.
     */
    private CarbonAdEventHelper(Ad ad) {
        this.ad = ad;
    }

    /**
     * Returns false when the helper was created for a null ad, even if the argument is null as
     * well.
     */
    boolean hasSameAd(Ad ad) {
        return this.ad != null && this.ad.equals(ad);
    }

    abstract void onAdStarted(Ad ad, ViewGroup container);

    abstract void onAdTapped(Ad ad);

    private final static class CarbonAdEventHelperDefault extends CarbonAdEventHelper {
        private CarbonAdEventHelperDefault(Ad ad) {
            super(ad);
        }

        @Override
        final void onAdStarted(Ad ad, ViewGroup container) {
        }

        @Override
        final void onAdTapped(Ad ad) {

        }
    }

    private final static class CarbonAdEventHelperHacky extends CarbonAdEventHelper {
        private static final int TOP_MARGIN_WEB_VIEW = -300;

        private CarbonAdEventHelperHacky(Ad ad) {
            super(ad);
        }

        @Override
        final void onAdStarted(Ad ad, ViewGroup container) {
            adjustContainer(container);
        }

        /**
         * Sets a top margin of -300 pixels on every direct WebView child of the container and
         * leaves other children alone; a null container is ignored. The cast requires the
         * WebView's layout params to be MarginLayoutParams.
         */
        private void adjustContainer(ViewGroup container) {
            if (container != null) {
                final int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (container.getChildAt(i) instanceof WebView) {
                        final WebView view = (WebView) container.getChildAt(i);
                        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        layoutParams.topMargin = TOP_MARGIN_WEB_VIEW;
                        view.setLayoutParams(layoutParams);
                    }
                }
            }
        }

        @Override
        final void onAdTapped(Ad ad) {
            EventBus.getDefault().post(new AdTappedEvent(getClickThroughUrl(ad)));
        }

        /**
         * Reads the private clickThroughUrl field of the ad via reflection.
         */
        private String getClickThroughUrl(Ad ad) {
            // Starts as empty, so a null ad or a field that is missing or unreadable gives an
            // empty URL. getDeclaredField searches only the ad's runtime class, not its
            // superclasses.
            String result = "";
            if (ad != null) {
                try {
                    Field field = ad.getClass().getDeclaredField("clickThroughUrl");
                    if (field != null) {
                        field.setAccessible(true);
                        result = (String) field.get(ad);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

    }
}
