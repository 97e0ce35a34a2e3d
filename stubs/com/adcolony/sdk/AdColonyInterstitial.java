// Stand-in for the AdColony SDK: a filled interstitial (never handed out, since no request is filled).
package com.adcolony.sdk;

public final class AdColonyInterstitial {
    private final String zoneId;

    AdColonyInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        // Always expired here, unlike the real SDK.
        return true;
    }

    public boolean show() {
        return false;
    }
}
