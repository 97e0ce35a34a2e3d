package selsano.view.retrofit.geo;

import java.util.HashMap;

/**
 * Holds the geoblock.json payload: the caller's country code plus a map from rule key to country
 * codes.
 */
public final class GeoBlockResponse {

    private String countryCode;
    private HashMap<String, String[]> geoRules;

    public final String getCountryCode() {
        return countryCode;
    }

    public final void setCountryCode(String str) {
        countryCode = str;
    }

    /**
     * Returns the live map, not a copy; it is null until set.
     */
    public final HashMap<String, String[]> getGeoRules() {
        return geoRules;
    }

    public final void setGeoRules(HashMap<String, String[]> hashMap) {
        geoRules = hashMap;
    }
}
