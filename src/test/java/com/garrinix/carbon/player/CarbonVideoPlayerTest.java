package com.garrinix.carbon.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garrinix.carbon.R;
import com.garrinix.carbon.activity.CarbonVideoActivity;
import com.garrinix.carbon.config.CarbonVideoConfig;
import com.garrinix.carbon.event.ShowVideoFallbackInterstitialEvent;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.network.model.VideoAdContainer;
import com.garrinix.carbon.utils.IntentUtils;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * The player's pre-roll branch: a pre-roll that the ad server leaves empty gives way to the content,
 * or with the fallback enabled posts the fallback interstitial once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.garrinix.carbon.fragment.ListHost.App.class)
public class CarbonVideoPlayerTest {

    /**
     * This is set by load(); every test calls load() before tearDown runs.
     */
    private ActivityController<Video> controller;

    /** Ends the screen, so it leaves the event bus before the next test. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void emptyPreRollGivesWayToTheContent() {
        Video video = load(AdConfig.builder("video").build());
        assertTrue(playback(video).getCarbonVideoPlayer().isPlaying());
        assertEquals(4, video.state);
    }

    @Test
    public void aPreRollErrorAfterTheFallbackGivesWayToTheContent() {
        Video video = load(AdConfig.builder("video").showAds(true).showVideoFallbackInterstitialAd(true).build());
        // With the fallback on, the empty pre-roll posts the fallback interstitial once while
        // loading.
        assertEquals(1, video.fallbacks);
        // The content waits while the fallback stands in for the pre-roll.
        assertFalse(playback(video).getCarbonVideoPlayer().isPlaying());
        // Only a further pre-roll error lets the content play.
        adError(video, AdError.AdErrorCode.VAST_EMPTY_RESPONSE);
        assertTrue(playback(video).getCarbonVideoPlayer().isPlaying());
    }

    @Test
    public void aPreRollNetworkErrorAfterTheFallbackDoesNotPostItAgain() {
        Video video = load(AdConfig.builder("video").showAds(true).showVideoFallbackInterstitialAd(true).build());
        adError(video, AdError.AdErrorCode.ADS_REQUEST_NETWORK_ERROR);
        // After the fallback has been posted, a network error does not post it again.
        assertEquals(1, video.fallbacks);
    }

    /** A started player screen that loads a video whose pre-roll the ad server leaves empty. */
    private Video load(AdConfig adConfig) {
        // Every source reports a 60 s duration and prepares after 100 ms, which the 1 s idle
        // covers. This must be set before the player prepares.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        Intent intent = new Intent();
        IntentUtils.putVideoConfigToIntent(intent, CarbonVideoConfig.builder("").screenName("Video").build());
        controller = Robolectric.buildActivity(Video.class, intent).setup();
        Video video = controller.get();
        idle();
        // Nothing plays before loadVideo.
        assertFalse(playback(video).getCarbonVideoPlayer().isPlaying());
        VideoAdContainer ads = new Gson().fromJson("{\"preroll\":{\"publisherTag\":\"https://ads.example/vast?t=[timestamp]\"},"
                + "\"midroll\":{\"period\":0}}", VideoAdContainer.class);
        fragment(video).loadVideo(new VideoItem("https://media.example/hls/b/playlist.m3u8", ads), adConfig);
        idle();
        return video;
    }

    /** Another pre-roll error, as the ad SDK reports it. */
    private static void adError(Video video, AdError.AdErrorCode code) {
        // The error is passed straight to the controller's callback, the same path the ad SDK
        // uses.
        fragment(video).getCarbonVideoPlayerController().onAdError(new AdErrorEvent(new AdError(code, "pre-roll")));
        idle();
    }

    private static CarbonVideoFragment fragment(Video video) {
        return (CarbonVideoFragment) video.getSupportFragmentManager().findFragmentById(R.id.carbon_video_fragment);
    }

    private static CarbonVideoPlayerWithAdPlayback playback(Video video) {
        return (CarbonVideoPlayerWithAdPlayback) video.findViewById(R.id.carbon_video_player_with_ad_playback);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    public static final class Video extends CarbonVideoActivity {
        int state;
        int fallbacks;

        /**
         * The count is taken first, and the activity's own handling still runs.
         */
        @Override public void onEvent(ShowVideoFallbackInterstitialEvent e) {
            fallbacks++;
            super.onEvent(e);
        }

        @Override protected void onResume() {
            super.onResume();
            // This is added after super.onResume(); it keeps only the latest playback state.
            playback(this).getCarbonVideoPlayer().addExoPlayerListener(new com.devbrackets.android.exomedia.listener.ExoPlayerListener() {
                @Override public void onStateChanged(boolean playWhenReady, int playbackState) {
                    state = playbackState;
                }

                @Override public void onError(Exception e) {
                }

                @Override public void onVideoSizeChanged(int width, int height, int rotation, float ratio) {
                }
            });
        }
    }
}
