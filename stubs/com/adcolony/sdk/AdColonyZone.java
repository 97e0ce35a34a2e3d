// Stand-in for the AdColony SDK: an ad zone by id.
package com.adcolony.sdk;

public final class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
