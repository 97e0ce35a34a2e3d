// Stand-in for the IMA SDK: the event handed to ad-error listeners.
package com.google.ads.interactivemedia.v3.api;

public final class AdErrorEvent {
    private final AdError error;

    public AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
