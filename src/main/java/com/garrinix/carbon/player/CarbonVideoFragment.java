/*
 * Fragment that hosts a video player with ad playback. Once its layout is inflated it builds a
 * CarbonVideoPlayerController from the layout's player view and the device language. It forwards
 * resume, pause and destroy to that controller and lets callers load a content video with pre-roll
 * ads. loadVideo uses the controller without a null check, so it must only be called after
 * onViewCreated has run.
 */
package com.garrinix.carbon.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrinix.carbon.R;
import com.garrinix.carbon.seamless.config.AdConfig;

import java.util.Locale;

public class CarbonVideoFragment extends Fragment {
    private CarbonVideoPlayerController carbonVideoPlayerController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carbon_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before onViewCreated has built the
        // controller.
        if (carbonVideoPlayerController != null) {
            carbonVideoPlayerController.onResume();
        }
    }

    @Override
    public void onPause() {
        // The controller is paused before the fragment's own pause, mirroring onResume, where it
        // resumes after super.
        if (carbonVideoPlayerController != null) {
            carbonVideoPlayerController.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (carbonVideoPlayerController != null) {
            carbonVideoPlayerController.onDestroy();
        }
        super.onDestroy();
    }

    private void initUi(View view) {
        CarbonVideoPlayerWithAdPlayback carbonVideoPlayerWithAdPlayback = (CarbonVideoPlayerWithAdPlayback) view.findViewById(R.id.carbon_video_player_with_ad_playback);

        // The language is the default locale's language code, for example "en", read once when the
        // view is created.
        carbonVideoPlayerController = new CarbonVideoPlayerController.Builder(getActivity(), view)
                .videoPlayerWithAdPlayback(carbonVideoPlayerWithAdPlayback)
                .language(Locale.getDefault().getLanguage())
                .build();
    }

    /**
     * Sets the content URL first, then sets the ad container and the config only when the item has
     * a container. Last, it requests ads with the item's pre-roll tag; the config is passed to
     * that request in both cases.
     */
    public void loadVideo(VideoItem videoItem, AdConfig adConfig) {
        carbonVideoPlayerController.setContentVideo(videoItem.getVideoUrl());
        if (videoItem.getVideoAdContainer() != null) {
            carbonVideoPlayerController.setVideoAdContainer(videoItem.getVideoAdContainer());
            carbonVideoPlayerController.setAdConfig(adConfig);
        }
        carbonVideoPlayerController.requestAndPlayAds(adConfig, videoItem.getPreRollPublisherTag(), true);
    }

    /**
     * Returns false until the controller exists.
     */
    public boolean isAdPlaying() {
        return carbonVideoPlayerController != null && carbonVideoPlayerController.isAdPlaying();
    }

    public CarbonVideoPlayerController getCarbonVideoPlayerController() {
        return carbonVideoPlayerController;
    }
}
