// Stand-in for the IMA SDK: plays loaded ads (never handed out, since no ad is served).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    Ad getCurrentAd();

    void init();

    void init(AdsRenderingSettings settings);

    void start();

    void pause();

    void resume();

    void destroy();
}
