// Stand-in for the IMA SDK: an ad load or play error with its code.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    private final AdErrorCode errorCode;

    public AdError(AdErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }

    public enum AdErrorCode {
        VAST_EMPTY_RESPONSE, ADS_REQUEST_NETWORK_ERROR
    }
}
