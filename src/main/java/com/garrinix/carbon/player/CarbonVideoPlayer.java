/*
 * Player abstraction for the video code. It covers playback control, current position and
 * duration, seeking, video visibility and the default controls. It also takes ExoMedia listeners
 * and a nested PlayerCallback that reports pause, play, resume, completion, errors and progress.
 */
package com.garrinix.carbon.player;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;

public interface CarbonVideoPlayer {
    void addExoPlayerListener(ExoPlayerListener exoPlayerListener);

    void addPlayerCallback(PlayerCallback playerCallback);

    void removePlayerCallbacks();

    void setDefaultControlsEnabled(boolean isEnabled);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void seekTo(int timeMillis);

    void setVideoVisibility(boolean makeVisible);

    void stopPlayback();

    void pause();

    void play();

    void setVideoPath(String url);

    public interface PlayerCallback {
        void onPause();

        void onPlay();

        void onResume();

        void onCompleted();

        void onError();

        void onProgressChanged(int progress);
    }
}
