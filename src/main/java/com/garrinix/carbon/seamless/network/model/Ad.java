/*
 * Holds one ad slot parsed from the manifest: its type, unit id, and a size string listing one or
 * more "WIDTHxHEIGHT" entries separated by "|". buildAdSizeList turns that string into Google
 * Mobile Ads AdSize objects on demand. getAdSizes and isAdBiggerThanScreenWidth both rely on it,
 * and nothing is cached, so each call re-parses adSize.
 */
package com.garrinix.carbon.seamless.network.model;

import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.utils.DisplayUtils;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

public class Ad {

    private AdType adType;
    private String adSize;
    private String adUnitId;

    public AdType getAdType() {
        return adType;
    }

    /**
     * Gives one AdSize per "|"-separated entry, in the order written.
     */
    public AdSize[] getAdSizes() {
        return buildAdSizeList().toArray(new AdSize[buildAdSizeList().size()]);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String toString() {
        return "Ad{" +
                "adType='" + adType + '\'' +
                ", adSize='" + adSize + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                '}';
    }

    /**
     * Compares each parsed width with DisplayUtils.getScreenWidth for the app and stops at the
     * first width that is larger.
     */
    public boolean isAdBiggerThanScreenWidth() {
        boolean isBigger = false;
        for (int i = 0; i < buildAdSizeList().size(); i++) {
            if (buildAdSizeList().get(i).getWidth() > DisplayUtils.getScreenWidth(CarbonApp.getInstance())) {
                isBigger = true;
                break;
            }
        }
        return isBigger;
    }

    /**
     * adSize must be set before this runs, since split is called on it directly. For example,
     * "300x250|abc|12xq" gives three entries: 300x250 is matched against the predefined sizes,
     * "abc" becomes BANNER, and "12xq" becomes BANNER after a NumberFormatException. A size equal
     * to a predefined constant reuses that constant; any other size becomes a custom AdSize.
     */
    private List<AdSize> buildAdSizeList() {
        final String[] adSizeItems = adSize.split("\\|");
        final List<AdSize> adSizeList = new ArrayList<>();
        for (final String adSize : adSizeItems) {
            final String[] widthAndHeight = adSize.split("x");
            // Entries with no "x", or with more than one (such as "320" or "1x2x3"), fall back to
            // BANNER instead of failing.
            if (widthAndHeight.length != 2) {
                adSizeList.add(AdSize.BANNER);
                continue;
            }
            try {
                final int width = Integer.valueOf(widthAndHeight[0]);
                final int height = Integer.valueOf(widthAndHeight[1]);
                if (width == AdSize.BANNER.getWidth() && height == AdSize.BANNER.getHeight()) {
                    adSizeList.add(AdSize.BANNER);
                } else if (width == AdSize.MEDIUM_RECTANGLE.getWidth() &&
                        height == AdSize.MEDIUM_RECTANGLE.getHeight()) {
                    adSizeList.add(AdSize.MEDIUM_RECTANGLE);
                } else if (width == AdSize.FULL_BANNER.getWidth() &&
                        height == AdSize.FULL_BANNER.getHeight()) {
                    adSizeList.add(AdSize.FULL_BANNER);
                } else if (width == AdSize.LEADERBOARD.getWidth() &&
                        height == AdSize.LEADERBOARD.getHeight()) {
                    adSizeList.add(AdSize.LEADERBOARD);
                } else {
                    adSizeList.add(new AdSize(width, height));
                }
            } catch (final NumberFormatException e) {
                e.printStackTrace();
                adSizeList.add(AdSize.BANNER);
            }
        }
        return adSizeList;
    }
}
