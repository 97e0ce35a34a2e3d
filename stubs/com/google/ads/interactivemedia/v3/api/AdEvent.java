// Stand-in for the IMA SDK: an ad playback event (none is raised, since no ad is served).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        ALL_ADS_COMPLETED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, LOADED, PAUSED,
        RESUMED, SKIPPED, STARTED, TAPPED
    }
}
