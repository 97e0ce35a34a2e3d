package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;

import com.garrinix.carbon.player.CarbonVideoPlayer;
import com.garrinix.carbon.player.CarbonVideoPlayerWithAdPlayback;
import com.garrinix.carbon.stats.QuarkStats;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.model.response.ArticleItem;

/**
 * The player screen fetches the media link of its path and plays it to the ready state: a video,
 * with double-tap seeking and play hits, closing at its end, and the live stream the main screen's
 * live action opens.
 */
public class VideoActivityTest extends Screens {

    private MediaPlayer mediaPlayer;

    @Before
    public void setUp() {
        // Every data source the shadow player gets lasts 600000 ms and prepares after 100 ms, so
        // seeks to 30 and 40 seconds stay well inside the media.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 100));
        // Keeps the last player created, so the data source checked is the one the screen opened.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
    }

    @Test
    public void videoPlaysItsMediaLinkSeeksOnDoubleTapSendsPlayHitsAndClosesAtTheEnd() throws Exception {
        Activity article = open(Activity.class, null);
        ArticleItem item = new Gson().fromJson("{\"_Id\":\"V-01\",\"Title\":\"Video 1\",\"Path\":\"/videolar/\","
                + "\"Type\":\"Clip\",\"ContentType\":\"Video\",\"Url\":\"/videolar/video-1\"}", ArticleItem.class);
        // Both path arguments name the same media path; the stats screen name comes from the
        // config.
        VideoActivity.launch(article, "V-01", "/videolar/video-1", "/videolar/video-1", item,
                com.garrinix.carbon.config.CarbonVideoConfig.builder("").screenName("Videolar-Video 1").build());
        VideoActivity video = play(shadowOf(article).getNextStartedActivity());
        assertEquals(DataSource.toDataSource("https://media.tvchannel.example/hls/videolar/video-1/playlist.m3u8"),
                shadowOf(mediaPlayer).getDataSource());

        CarbonVideoPlayerWithAdPlayback playback = video.findViewById(R.id.carbon_video_player_with_ad_playback);
        CarbonVideoPlayer player = playback.getCarbonVideoPlayer();
        // Starts from 30 s so a double tap either way has room: forward to 40000, back to 30000.
        player.seekTo(30000);
        run();
        // Two clicks make the double tap; the assertion expects 10 s forward, within 500 ms.
        playback.getRightFFLayout().performClick();
        playback.getRightFFLayout().performClick();
        run();
        assertEquals(40000, player.getCurrentPosition(), 500);
        playback.getLeftRWLayout().performClick();
        playback.getLeftRWLayout().performClick();
        run();
        assertEquals(30000, player.getCurrentPosition(), 500);
        // Play hits are GET requests to the stats playlog.
        awaitLog("GET https://stats.example/playlog?");

        // The end of the media must close the screen without any other input.
        shadowOf(mediaPlayer).invokeCompletionListener();
        await(video::isFinishing);
    }

    @Test
    public void liveActionPlaysTheLiveStream() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_live);
        VideoActivity video = play(shadowOf(main).getNextStartedActivity());
        assertTrue(video.getVideoConfig().liveStream());
        assertEquals(DataSource.toDataSource("https://media.tvchannel.example/hls/canli-yayin/yayin/playlist.m3u8"),
                shadowOf(mediaPlayer).getDataSource());
    }

    @Test
    public void aPathWithoutMediaLinkShowsTheErrorWhoseOkClosesThePlayer() throws Exception {
        Activity article = open(Activity.class, null);
        VideoActivity.launch(article, "V-00", "/videolar/yok", "/videolar/yok", null,
                com.garrinix.carbon.config.CarbonVideoConfig.builder("").screenName("Videolar-Yok").build());
        VideoActivity video = open(VideoActivity.class, shadowOf(article).getNextStartedActivity());
        // The error dialog appears only after the media link request fails, so it is polled for.
        AlertDialog error = await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(video::isFinishing);
    }

    @Test
    public void aClosedPlayerIsNoLongerTheStatsListener() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_live);
        // Built with a controller so the test can drive the screen through pause, stop and destroy
        // itself.
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The screen registers as listener only once playing has started, so it is polled for.
        await(() -> QuarkStats.getInstance().getListener() == video.get());
        video.pause().stop().destroy();
        assertNull(QuarkStats.getInstance().getListener());
    }

    private static VideoActivity play(Intent intent) throws Exception {
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity video = open(VideoActivity.class, intent);
        await(() -> video.playerState == 4);
        // Ready alone is not enough: the player must also be set to play once ready.
        assertTrue(video.playWhenReady);
        return video;
    }
}
