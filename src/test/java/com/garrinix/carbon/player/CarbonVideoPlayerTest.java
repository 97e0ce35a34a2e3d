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
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.network.model.VideoAdContainer;
import com.garrinix.carbon.utils.IntentUtils;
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

/** The player's pre-roll branch: a pre-roll that the ad server leaves empty gives way to the content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.garrinix.carbon.fragment.ListHost.App.class)
public class CarbonVideoPlayerTest {

    private ActivityController<Video> controller;

    /** Ends the screen, so it leaves the event bus before the next test. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void emptyPreRollGivesWayToTheContent() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        Intent intent = new Intent();
        IntentUtils.putVideoConfigToIntent(intent, CarbonVideoConfig.builder("").screenName("Video").build());
        controller = Robolectric.buildActivity(Video.class, intent).setup();
        Video video = controller.get();
        idle();
        assertFalse(playback(video).getCarbonVideoPlayer().isPlaying());
        VideoAdContainer ads = new Gson().fromJson("{\"preroll\":{\"publisherTag\":\"https://ads.example/vast?t=[timestamp]\"},"
                + "\"midroll\":{\"period\":0}}", VideoAdContainer.class);
        ((CarbonVideoFragment) video.getSupportFragmentManager().findFragmentById(R.id.carbon_video_fragment))
                .loadVideo(new VideoItem("https://media.example/hls/b/playlist.m3u8", ads), AdConfig.builder("video").build());
        idle();
        assertTrue(playback(video).getCarbonVideoPlayer().isPlaying());
        assertEquals(4, video.state);
    }

    private static CarbonVideoPlayerWithAdPlayback playback(Video video) {
        return (CarbonVideoPlayerWithAdPlayback) video.findViewById(R.id.carbon_video_player_with_ad_playback);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    public static final class Video extends CarbonVideoActivity {
        int state;

        @Override protected void onResume() {
            super.onResume();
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
