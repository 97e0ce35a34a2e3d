// Stand-in for the IMA SDK: tells the SDK how far the content video has played.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
