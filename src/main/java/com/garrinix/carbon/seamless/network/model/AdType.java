/*
 * The ad formats a manifest may name. INVALID stands in for any identifier that matches no
 * constant, and each identifier string equals its constant's name.
 */
package com.garrinix.carbon.seamless.network.model;

public enum AdType {

    INTERSTITIAL("INTERSTITIAL"),
    MRE("MRE"),
    MMA("MMA"),
    MAIA("MAIA"),
    LB("LB"),
    CUSTOM("CUSTOM"),
    INVALID("INVALID");

    /**
     * valueOf needs an exact, case-sensitive name, so "mre" or " MRE" maps to INVALID after the
     * stack trace is printed. A null identifier throws NullPointerException from valueOf, which is
     * not caught here.
     */
    public static AdType from(final String adTypeIdentifier) {
        AdType adType;
        try {
            adType = AdType.valueOf(adTypeIdentifier);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
            adType = INVALID;
        }
        return adType;
    }

    private final String identifier;

    AdType(String identifier) {
        this.identifier = identifier;
    }

    public final String getIdentifier() {
        return identifier;
    }
}
