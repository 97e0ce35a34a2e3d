/*
 * Plays one video in landscape full screen, with ads, from a CarbonVideoConfig passed in the
 * intent extras. onCreate reads the config and then either calls fetchVideoUrl, which subclasses
 * implement, or passes the configured URL straight to onResponse. onResponse builds the ad
 * container from getAdConfig, rewrites each ad's publisher tag with the share URL and hands the
 * resulting VideoItem to the fragment in the layout. While started, the activity listens on the
 * event bus to open tapped ads and to load the fallback interstitial.
 */
package com.garrinix.carbon.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;
import com.garrinix.carbon.R;
import com.garrinix.carbon.config.CarbonVideoConfig;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.core.CarbonBaseActivity;
import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.event.AdTappedEvent;
import com.garrinix.carbon.event.ShowVideoFallbackInterstitialEvent;
import com.garrinix.carbon.player.CarbonVideoFragment;
import com.garrinix.carbon.player.CarbonVideoPlayer;
import com.garrinix.carbon.player.VideoItem;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.network.model.VideoAd;
import com.garrinix.carbon.seamless.network.model.VideoAdContainer;
import com.garrinix.carbon.seamless.utils.AdUtils;
import com.garrinix.carbon.seamless.utils.CustomKeyword;
import com.garrinix.carbon.seamless.utils.VideoAdUtils;
import com.garrinix.carbon.utils.AnalyticsUtils;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.utils.CarbonTextUtils;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public abstract class CarbonVideoActivity extends CarbonBaseActivity {

    /**
     * Read from the extras under "video_config" and used by onResponse, getScreenName, getAdConfig
     * and getSeamlessEntity, so it must be present before any of them run.
     */
    private CarbonVideoConfig videoConfig;
    private CarbonVideoFragment videoFragment;
    /**
     * Filled by getAdConfig. onResponse passes this field to the fragment, so getAdConfig has to
     * run before it is read.
     */
    private AdConfig adConfig;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_carbon_video;
    }

    @Override
    protected int getDefaultScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        videoConfig = BundleUtils.getParcelableFromBundle(extras, "video_config");

        // Load the video.
        if (isFetchVideoUrlEnabled()) {
            fetchVideoUrl();
        } else if (!TextUtils.isEmpty(videoConfig.getVideoUrl())) {
            onResponse(videoConfig.getVideoUrl());
        }

        // Send Screen View.
        sendScreenView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Register for Event Bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The full-screen flag is applied again on every resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onStop() {
        // Un-register from Event Bus.
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Do not send back button press event if ad is playing.
        if (videoFragment == null || !videoFragment.isAdPlaying()) {
            super.onBackPressed();
        }
    }

    protected boolean isFetchVideoUrlEnabled() {
        return false;
    }

    /**
     * onResponse is what actually loads the video. This default does nothing, so with
     * isFetchVideoUrlEnabled true and no override, no video loads.
     */
    protected void fetchVideoUrl() {
        // Implement this to fetch the videoUrl if you need it.
    }

    protected void onResponse(String videoUrl) {
        // Besides returning the config, getAdConfig stores it in the adConfig field passed to
        // loadVideo below.
        VideoAdContainer videoAdContainer = VideoAdUtils.getVideoAdContainer(getAdConfig());

        // Sets description url to ad tags.
        if (videoAdContainer != null) {
            // Each non-null ad's publisher tag is changed in place, with its description URL
            // replaced by the video's share URL.
            for (VideoAd videoAd : videoAdContainer.getAds()) {
                if (videoAd != null) {
                    String publisherTag = videoAd.getPublisherTag();
                    String videoShareUrl = videoConfig.getVideoShareUrl();
                    videoAd.setPublisherTag(VideoAdUtils.replaceDescriptionUrl(publisherTag, videoShareUrl));
                }
            }
        }

        VideoItem videoItem = new VideoItem(videoUrl, videoAdContainer);
        CLog.d(TAG, "PreRoll Publisher tag: " + videoItem.getPreRollPublisherTag());
        CLog.d(TAG, "MidRoll Publisher tag: " + videoItem.getMidRollPublisherTag());
        CLog.d(TAG, "PostRoll Publisher tag: " + videoItem.getPostRollPublisherTag());

        videoFragment = (CarbonVideoFragment) getSupportFragmentManager().findFragmentById(R.id.carbon_video_fragment);
        videoFragment.loadVideo(videoItem, adConfig);

        configureStreamingTag();
    }

    private void configureStreamingTag() {
        // Runs only when comScore is enabled and a subclass supplies metadata; the player can be
        // null, so that is checked before adding the listener.
        if (CarbonApp.getInstance().isComScoreEnabled() && getStreamingTagMetaData() != null) {
            CarbonVideoPlayer carbonVideoPlayer = videoFragment.getCarbonVideoPlayerController()
                    .getCarbonVideoPlayerWithAdPlayback().getCarbonVideoPlayer();

            if (carbonVideoPlayer != null) {
                carbonVideoPlayer.addExoPlayerListener(new ExoPlayerListener() {
                    @Override
                    public void onStateChanged(boolean playWhenReady, int playbackState) {
                        // Do nothing
                    }

                    @Override
                    public void onError(Exception e) {
                        // Do nothing
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                                   float pixelWidthHeightRatio) {
                        // Do nothing
                    }
                });
            }
        }
    }

    private void sendScreenView() {
        AnalyticsUtils.sendScreenView(getScreenName());
    }

    /**
     * Live streams always use the live stream string resource, whatever screen name the config
     * holds.
     */
    public String getScreenName() {
        return videoConfig.liveStream() ?
                getString(R.string.carbon_seamless_live_stream) :
                videoConfig.getScreenName();
    }

    protected AdConfig getAdConfig() {
        // For live streams the config is rebuilt on every call with the entity "livestream"; for
        // other content it is built once and then cached.
        if (videoConfig.liveStream()) {
            adConfig = AdConfig.builder("livestream")
                    .contentId(getContentId())
                    .contentUrl(getContentUrl())
                    .customKeywords(getCustomKeywords())
                    .showAds(getAdsEnabled())
                    .showAdColonyAds(getAdColonyAdsEnabled())
                    .showVideoFallbackInterstitialAd(getAdsEnabled() && getVideoFallbackInterstitialEnabled())
                    .build();
        } else if (adConfig == null) {
            adConfig = AdConfig.builder(getSeamlessEntity())
                    .contentId(getContentId())
                    .contentUrl(getContentUrl())
                    .customKeywords(getCustomKeywords())
                    .showAds(getAdsEnabled())
                    .showAdColonyAds(getAdColonyAdsEnabled())
                    .showVideoFallbackInterstitialAd(getAdsEnabled() && getVideoFallbackInterstitialEnabled())
                    .build();
        }

        return adConfig;
    }

    public final CarbonVideoConfig getVideoConfig() {
        return videoConfig;
    }

    /**
     * The defaults are no custom keywords, content id or content URL, ads and AdColony ads on, and
     * the fallback interstitial off; subclasses override these to change the built AdConfig.
     */
    protected List<CustomKeyword> getCustomKeywords() {
        return null;
    }

    protected boolean getAdsEnabled() {
        return true;
    }

    protected boolean getAdColonyAdsEnabled() {
        return true;
    }

    protected boolean getVideoFallbackInterstitialEnabled() {
        return false;
    }

    protected HashMap<String, String> getStreamingTagMetaData() {
        return null;
    }

    protected String getSeamlessEntity() {
        // Non-live content uses the app's category hierarchy joined by a dash with the video
        // detail string.
        return videoConfig.liveStream() ?
                getString(R.string.carbon_seamless_live_stream) :
                CarbonTextUtils.joinWithDash(
                        CarbonApp.getInstance().getCategoryHierarchy().toString(),
                        getString(R.string.carbon_seamless_video_detail));
    }

    protected String getContentId() {
        return null;
    }

    protected String getContentUrl() {
        return null;
    }

    public CarbonVideoFragment getVideoFragment() {
        return videoFragment;
    }

    public void onEvent(AdTappedEvent event) {
        // Opens the ad's click-through URL in whichever app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getClickThroughUrl())));
    }

    public void onEvent(ShowVideoFallbackInterstitialEvent event) {
        // Uses getAdConfig, so a live stream gets a freshly built config here too.
        AdUtils.loadFallbackInterstitialAd(this, getAdConfig());
    }
}
