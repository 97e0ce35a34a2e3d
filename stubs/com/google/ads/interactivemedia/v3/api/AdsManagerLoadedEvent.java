// Stand-in for the IMA SDK: the event carrying a loaded AdsManager.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
