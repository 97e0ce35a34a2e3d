// Stand-in for ExoMedia: the player-state listener interface the app's player reports through.
package com.devbrackets.android.exomedia.listener;

public interface ExoPlayerListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
