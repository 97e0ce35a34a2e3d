package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.garrinix.carbon.player.CarbonVideoPlayer;
import com.garrinix.carbon.player.CarbonVideoPlayerWithAdPlayback;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import selsano.view.R;
import selsano.view.model.response.ArticleItem;
import server.StubServer;

import static selsano.view.activity.ArticlePagerActivityTest.closeAll;
import static selsano.view.activity.ArticlePagerActivityTest.opened;
import static selsano.view.activity.ArticlePagerActivityTest.run;
import static selsano.view.activity.ArticlePagerActivityTest.waitForLog;

/**
 * The player screen fetches the media link of its path and plays it to the ready state: a video,
 * with double-tap seeking and play hits, and the live stream the main screen's live action opens.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoActivityTest {

    private MediaPlayer mediaPlayer;

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.control("POST", "/reset", null);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
    }

    @Test
    public void videoPlaysItsMediaLinkSeeksOnDoubleTapAndSendsPlayHits() throws Exception {
        Activity article = opened(Robolectric.buildActivity(Activity.class)).get();
        ArticleItem item = new Gson().fromJson("{\"_Id\":\"V-01\",\"Title\":\"Video 1\",\"Path\":\"/videolar/\","
                + "\"Type\":\"Clip\",\"ContentType\":\"Video\",\"Url\":\"/videolar/video-1\"}", ArticleItem.class);
        VideoActivity.launch(article, "V-01", "/videolar/video-1", "/videolar/video-1", item,
                com.garrinix.carbon.config.CarbonVideoConfig.builder("").screenName("Videolar-Video 1").build());
        VideoActivity video = play(shadowOf(article).getNextStartedActivity());
        assertEquals(DataSource.toDataSource("https://media.tvchannel.example/hls/videolar/video-1/playlist.m3u8"),
                shadowOf(mediaPlayer).getDataSource());

        CarbonVideoPlayerWithAdPlayback playback = video.findViewById(R.id.carbon_video_player_with_ad_playback);
        CarbonVideoPlayer player = playback.getCarbonVideoPlayer();
        player.seekTo(30000);
        run();
        playback.getRightFFLayout().performClick();
        playback.getRightFFLayout().performClick();
        run();
        assertEquals(40000, player.getCurrentPosition(), 500);
        playback.getLeftRWLayout().performClick();
        playback.getLeftRWLayout().performClick();
        run();
        assertEquals(30000, player.getCurrentPosition(), 500);
        assertTrue(waitForLog("GET https://stats.example/playlog?"));
    }

    @Test
    public void liveActionPlaysTheLiveStream() throws Exception {
        MainActivity main = opened(Robolectric.buildActivity(MainActivity.class)).get();
        shadowOf(main).clickMenuItem(R.id.action_live);
        VideoActivity video = play(shadowOf(main).getNextStartedActivity());
        assertTrue(video.getVideoConfig().liveStream());
        assertEquals(DataSource.toDataSource("https://media.tvchannel.example/hls/canli-yayin/yayin/playlist.m3u8"),
                shadowOf(mediaPlayer).getDataSource());
    }

    /** Ends the screens: the player's play-hit timer stops with it. */
    @After
    public void tearDown() {
        closeAll();
    }

    private static VideoActivity play(Intent intent) throws Exception {
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity video = opened(Robolectric.buildActivity(VideoActivity.class, intent)).get();
        for (int i = 0; i < 100 && video.playerState != 4; i++) {
            run();
        }
        assertEquals(4, video.playerState);
        assertTrue(video.playWhenReady);
        return video;
    }
}
