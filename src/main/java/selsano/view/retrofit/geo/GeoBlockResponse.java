package selsano.view.retrofit.geo;

import java.util.HashMap;

/**
 * Holds the geoblock.json payload: the warning shown for a blocked item plus a map from rule key to
 * country codes.
 */
public final class GeoBlockResponse {

    private String warnMessage;
    private HashMap<String, String[]> geoRules;

    public final String getWarnMessage() {
        return warnMessage;
    }

    public final void setWarnMessage(String warnMessage) {
        this.warnMessage = warnMessage;
    }

    /**
     * Returns the live map, not a copy; it is null until set.
     */
    public final HashMap<String, String[]> getGeoRules() {
        return geoRules;
    }

    public final void setGeoRules(HashMap<String, String[]> geoRules) {
        this.geoRules = geoRules;
    }
}
