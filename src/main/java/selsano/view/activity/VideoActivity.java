/*
 * Full-screen video screen that plays either an article's video or, when no article was handed
 * over, a live stream. launch() keeps the article in a static field and passes id, path, url and
 * the video config as intent extras. onCreate reads them back, and the base activity gets ad
 * switches, keywords, ids and orientation from the overrides below. Once fetchVideoUrl runs, the
 * media API turns the path into a playable URL, and onResponse gives it to the player and listens
 * for state changes. Double-tap seeking, the QuarkStats timer and a play event are then set up;
 * the timer, listener and stats callbacks share playerState, playWhenReady, playSeconds and
 * hitCount on the main thread.
 */
package selsano.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;
import com.garrinix.carbon.activity.CarbonVideoActivity;
import com.garrinix.carbon.config.CarbonVideoConfig;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.player.CarbonVideoPlayer;
import com.garrinix.carbon.player.CarbonVideoPlayerView;
import com.garrinix.carbon.player.CarbonVideoPlayerWithAdPlayback;
import com.garrinix.carbon.seamless.utils.CustomKeyword;
import com.garrinix.carbon.stats.QuarkStats;
import com.garrinix.carbon.utils.AnalyticsUtils;
import com.garrinix.carbon.utils.CarbonErrorHandler;
import com.garrinix.carbon.utils.CarbonTextUtils;
import com.garrinix.carbon.utils.DeviceUtils;
import com.garrinix.carbon.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import selsano.view.R;
import selsano.view.core.SelsanoApp;
import selsano.view.model.Constants;
import selsano.view.model.response.ArticleItem;
import selsano.view.model.response.MediaConfig;
import selsano.view.util.DoubleClickListener;
import selsano.view.util.TitleBuilder;
import selsano.view.util.TrackingKeywords;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoActivity extends CarbonVideoActivity implements QuarkStats.QuarkStatsSenderListener {

    /**
     * Shared by every instance, so a screen opened later without launch() sees whichever article
     * was stored last; null is treated everywhere as the live stream.
     */
    private static ArticleItem article; // Set by launch() instead of being passed through the intent
    CarbonVideoPlayer player;
    /**
     * Last playback state and play-when-ready flag reported by the player listener; the progress
     * timer reads both to decide whether a second counts as played.
     */
    int playerState;
    boolean playWhenReady;
    String id;
    String path;
    String title;
    private String url;


    /**
     * One-second stats ticker; created per media response and cancelled on the next response and
     * in onDestroy.
     */
    Timer progressTimer = null;
    /**
     * playSeconds counts seconds actually played, hitCount counts hits sent; both start at zero
     * and are never reset while the screen lives.
     */
    int playSeconds = 0;
    int hitCount = 0;


    /**
     * Call this instead of building the intent by hand, because the article only reaches the
     * screen through the static field set here.
     */
    public static void launch(Context parent, String id, String path, String url, ArticleItem article, CarbonVideoConfig videoConfig) {
        VideoActivity.article = article;

        Intent intent = new Intent(parent, VideoActivity.class);
        intent.putExtra("feed_id", id);
        intent.putExtra("path", path);
        intent.putExtra("url", url);
        IntentUtils.putVideoConfigToIntent(intent, videoConfig);

        parent.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back forces portrait before finishing so the previous screen is not left in the
        // landscape this screen requests; the key is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so any override the base class calls during
        // its own setup already sees id, path, url and title.
        Bundle extras = getIntent().getExtras();
        id = extras.getString("feed_id");
        path = extras.getString("path");
        url = extras.getString("url");
        // With no article the title falls back to the live-stream label, which is also what the
        // stats hits report as the title.
        title = article == null ? getString(R.string.action_live) : article.getTitle();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<CustomKeyword> getCustomKeywords() {
        List<CustomKeyword> list;
        // An article gets a single keyword built from the article; the live stream instead derives
        // its keywords from the url extra.
        if (article != null) {
            list = new ArrayList<>();
            list.add(new CustomKeyword.Builder().withKey("selsano_kategori").addValue(TrackingKeywords.buildArticleKeywords(this, article)).build());
        } else {
            list = TrackingKeywords.buildCategoryKeywords(url);
        }
        return list;
    }

    @Override
    protected String getSeamlessEntity() {
        // On-demand video joins the category hierarchy and the article title with a dash; live
        // streams keep the base class entity.
        if (!getVideoConfig().liveStream()) {
            return CarbonTextUtils.joinWithDash(CarbonApp.getInstance().getCategoryHierarchy().toString(), TitleBuilder.buildArticleTitle(this, article));
        } else
            return super.getSeamlessEntity();
    }

    @Override
    protected boolean getAdsEnabled() {
        // The live stream always allows ads; an article decides through its own flag.
        return (article == null) || article.isAdsEnabled();
    }

    @Override
    protected boolean getAdColonyAdsEnabled() {
        return (article == null) || !article.isTrailer(); // no AdColony ads for trailers
    }

    @Override
    protected void onDestroy() {
        // Stops the ticker so no further hits are queued once the screen is gone.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // The stats singleton outlives this screen; it keeps no listener that is gone.
        if (QuarkStats.getInstance().getListener() == this) {
            QuarkStats.getInstance().setListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void fetchVideoUrl() {

        // The request runs on an IO thread and its result is delivered on the main thread, where
        // the player and views may be touched.
        SelsanoApp.getApp().obtainNetworkManager().getMediaApi().getMediaUrl(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MediaConfig>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Prints it and shows the error, whose OK closes the screen.
                        CarbonErrorHandler.onError(VideoActivity.this, e, CarbonApp.getInstance().getThemeProvider().getDialogThemeResId());
                    }

                    @Override
                    public void onNext(final MediaConfig mediaConfig) {
                        // A result arriving after the user left is dropped, so no timer or stats
                        // listener is attached to a closing screen.
                        if (isFinishing()) {
                            return;
                        }

                        // onResponse must run first: it sets the player field that every timer
                        // tick depends on.
                        onResponse(mediaConfig.getMediaUrl());

                        // Any timer from an earlier response is stopped before the player is
                        // rewired.
                        if (progressTimer != null) {
                            progressTimer.cancel();
                            progressTimer = null;
                        }

                        CarbonVideoPlayerWithAdPlayback carbonVideoPlayerWithAdPlayback = getVideoFragment().getCarbonVideoPlayerController().getCarbonVideoPlayerWithAdPlayback();

                        final CarbonVideoPlayer carbonVideoPlayer = carbonVideoPlayerWithAdPlayback.getCarbonVideoPlayer();
                        carbonVideoPlayerWithAdPlayback.getLeftRWLayout().setOnClickListener(new DoubleClickListener() {
                            @Override
                            public void onDoubleClick() {
                                //on left side double click
                                carbonVideoPlayer.seekTo((int) (carbonVideoPlayer.getCurrentPosition() - (10 * 1000)));
                            }
                        });
                        getVideoFragment().getCarbonVideoPlayerController().getCarbonVideoPlayerWithAdPlayback().getRightFFLayout().setOnClickListener(new DoubleClickListener() {
                            @Override
                            public void onDoubleClick() {
                                //on right side double click
                                carbonVideoPlayer.seekTo((int) (carbonVideoPlayer.getCurrentPosition() + (10 * 1000)));
                            }
                        });

                        // The app id chosen depends on whether the device is a tablet; the session
                        // id ties these hits to the current app session.
                        QuarkStats.getInstance().init(SelsanoApp.getApp(),
                                (DeviceUtils.isTablet(SelsanoApp.getApp())) ? "YOUR_TABLET_APP_ID" : "YOUR_PHONE_APP_ID",
                                "ImaPlayer",
                                SelsanoApp.getApp().getSessionId(),
                                Constants.HIT_PLAYLOG_URL,
                                Constants.HIT_HEARTBEAT_URL,
                                Constants.HIT_EVENT_URL,
                                Constants.HIT_API_HOST,
                                Constants.HIT_API_HOST,
                                Constants.HIT_API_HOST
                        );


                        QuarkStats.getInstance().setLogEnable(false);
                        // Registers this screen for the heartbeat, play-log and event callbacks
                        // below; onDestroy removes it again.
                        QuarkStats.getInstance().setListener(VideoActivity.this);

                        if (progressTimer != null) {
                            progressTimer.cancel();
                            progressTimer = null;
                        }
                        progressTimer = new Timer();
                        // Ticks every 1000 ms starting at once; the Timer thread hands each tick
                        // to the main thread, which owns the player, the fragment and the
                        // counters, and a tick left queued after onDestroy does nothing. Each tick
                        // outside an ad sends one hit and bumps hitCount, but playSeconds grows
                        // only while the player is ready and playing, so playSeconds never
                        // exceeds hitCount. Positions are in ms, so 65400 ms is reported as 65 s.
                        progressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A tick queued on the main thread before onDestroy
                                        // finishes is ignored once the activity is destroyed.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        // Without a player there is nothing to report, so the
                                        // ticker stops itself for good.
                                        if (player == null) {
                                            progressTimer.cancel();
                                            return;
                                        }

                                        //eğer reklam oynuyorsa istatistik için quark'a iletmiyoruz.
                                        if (getVideoFragment().isAdPlaying()) {
                                            return;
                                        }

                                        // Current time and duration are integer-divided to whole
                                        // seconds, so a 65400 ms duration is sent as 65.
                                        QuarkStats.getInstance().sendAllHitsToQuarkStats(id, title, "", "",
                                                path, 1, player.getCurrentPosition() / 1000, //current time seconds
                                                playSeconds, //play time seconds
                                                player.getDuration() / 1000, //duration
                                                10,
                                                hitCount, //hit index
                                                getVideoConfig().liveStream()
                                        );
                                        hitCount++;
                                        // Only a ready, playing player adds a second; paused,
                                        // buffering or ended states send hits without growing
                                        // playSeconds.
                                        if (player != null && playWhenReady && playerState == CarbonVideoPlayerView.STATE_READY) {
                                            playSeconds++;
                                        }
                                    }
                                });
                            }
                        }, 0, 1000);

                        // Fired once per media response, after the stats timer is running.
                        sendPlayEvent();

                    }
                });
    }

    /**
     * Sends one play event named after the screen, retrying every second while an ad is playing so
     * the event marks the start of the content itself.
     */
    private void sendPlayEvent() {

        if (getVideoFragment().isAdPlaying()) {
            //eğer reklam oynuyorsa reklam bitinceye kadar event gönderme.

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendPlayEvent();
                }
            }, 1000);
        } else {

            // The screen name is split on dashes; up to three parts use only the last one, more
            // parts use the last two joined by a dash. For A-B-C-D the label is built from C and
            // D, and runs of spaces collapse to one.
            String[] nameParts = getScreenName().split("-");

            boolean isCanliYayin = (nameParts.length > 0 && nameParts.length <= 3);
            if (isCanliYayin) {
                AnalyticsUtils.sendEvent("videos", "play", nameParts[nameParts.length - 1].trim().replaceAll(" +", " "));
            } else {
                AnalyticsUtils.sendEvent("videos", "play", CarbonTextUtils.joinWithDash(nameParts[nameParts.length - 2], nameParts[nameParts.length - 1]).trim().replaceAll(" +", " "));
            }
        }
    }


    @Override
    protected boolean isFetchVideoUrlEnabled() {
        // Always on, so the base class plays through fetchVideoUrl rather than a URL given up
        // front.
        return true;
    }

    @Override
    protected void onResponse(String videoUrl) {
        super.onResponse(videoUrl);
        // Every response attaches a new listener to the player; each one writes the same two
        // fields, so the latest state wins.
        player = getVideoFragment().getCarbonVideoPlayerController().getCarbonVideoPlayerWithAdPlayback().getCarbonVideoPlayer();
        player.addExoPlayerListener(new ExoPlayerListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                // Called with the player's values; the outer playWhenReady field needs the
                // VideoActivity.this qualifier because the parameter shadows it.
                playerState = playbackState;
                VideoActivity.this.playWhenReady = playWhenReady;
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

        });
    }

    @Override
    protected HashMap<String, String> getStreamingTagMetaData() {
        // Returns null while no player exists; otherwise the duration is sent as the player's raw
        // value turned into a string, not in seconds.
        HashMap<String, String> comscoreParams = null;
        CarbonVideoPlayer carbonVideoPlayer = getVideoFragment().getCarbonVideoPlayerController().getCarbonVideoPlayerWithAdPlayback().getCarbonVideoPlayer();

        if (carbonVideoPlayer != null) {
            comscoreParams = new HashMap<>();
            comscoreParams.put("ns_st_cl", "" + carbonVideoPlayer.getDuration());
            comscoreParams.put("ns_st_pr", "" + getVideoConfig().getScreenName());
            comscoreParams.put("ns_st_ci", getContentId());
            comscoreParams.put("c3", "Example TV");
            comscoreParams.put("c4", "*null");
            comscoreParams.put("c6", "*null");
        }

        return comscoreParams;
    }

    @Override
    public void heartbeatSent() {

    }

    @Override
    public void playLogSent(int percent) {
        // Forwards the play-log percentage as the event label, using the article title or the live
        // broadcast name as the event action.
        if (article != null) {
            AnalyticsUtils.sendEvent(getString(R.string.action_play_progress), article.getTitle(), String.valueOf(percent));
        } else {
            AnalyticsUtils.sendEvent(getString(R.string.action_play_progress), getString(R.string.live_broadcast_ixname), String.valueOf(percent));
        }
    }

    @Override
    public void eventSent() {

    }

    @Override
    protected String getContentId() {
        // The feed id from the intent; it also serves as the id sent with every stats hit.
        return id;
    }

    @Override
    protected String getContentUrl() {
        // Articles use the url extra; the live stream always reports one fixed page address.
        return (article != null ? url : "http://www.tvchannel.example/canli-yayin");
    }

    @Override
    protected int getDefaultScreenOrientation() {
        // Landscape either way round as the sensor turns; back switches to portrait before
        // closing.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
