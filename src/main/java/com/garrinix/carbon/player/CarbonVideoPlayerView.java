package com.garrinix.carbon.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;
import com.garrinix.carbon.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The video surface: plays a stream with the platform MediaPlayer and reports its states with the
 * ExoPlayer codes the controller reads (1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended). The
 * default controls are a play/pause button over the picture.
 */
public class CarbonVideoPlayerView extends FrameLayout implements CarbonVideoPlayer, SurfaceHolder.Callback {
    /**
     * Codes passed to ExoPlayerListener.onStateChanged, read by the controller as ExoPlayer
     * states.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    private final SurfaceView surfaceView;
    private final ImageView playPauseButton;
    /**
     * Listener lists are walked over copies, so a listener may add or remove one while being
     * called.
     */
    private final List<ExoPlayerListener> exoPlayerListeners = new ArrayList<>();
    private final List<PlayerCallback> playerCallbacks = new ArrayList<>();

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * True only between onPrepared and release. It guards every call that queries or starts
     * mediaPlayer.
     */
    private boolean prepared;
    /**
     * Set by the first start of a stream, so later starts report onResume instead of onPlay;
     * release clears it.
     */
    private boolean started;
    private boolean playWhenReady;
    private boolean defaultControlsEnabled;
    /**
     * Never negative: seekTo clamps it to 0.
     */
    private int pendingSeekMs;
    private int playbackState = STATE_IDLE;

    public CarbonVideoPlayerView(Context context) {
        this(context, null);
    }

    public CarbonVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        playPauseButton = new ImageView(context);
        playPauseButton.setVisibility(GONE);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void addExoPlayerListener(ExoPlayerListener exoPlayerListener) {
        exoPlayerListeners.add(exoPlayerListener);
    }

    @Override
    public void addPlayerCallback(PlayerCallback playerCallback) {
        playerCallbacks.add(playerCallback);
    }

    @Override
    public void removePlayerCallbacks() {
        playerCallbacks.clear();
    }

    @Override
    public void setDefaultControlsEnabled(boolean isEnabled) {
        defaultControlsEnabled = isEnabled;
        updateControls();
    }

    @Override
    public long getCurrentPosition() {
        // Before prepare, the kept seek target stands in for the position.
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeekMs;
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * Before the stream is prepared the position is kept and applied once it is.
     */
    @Override
    public void seekTo(int timeMillis) {
        if (prepared) {
            mediaPlayer.seekTo(Math.max(0, timeMillis));
        } else {
            pendingSeekMs = Math.max(0, timeMillis);
        }
    }

    /**
     * Hidden, the surface keeps its place so the picture does not jump when it is shown again.
     */
    @Override
    public void setVideoVisibility(boolean makeVisible) {
        surfaceView.setVisibility(makeVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * release also clears started, so the next stream reports onPlay again.
     */
    @Override
    public void stopPlayback() {
        release();
        playWhenReady = false;
        setState(STATE_IDLE);
    }

    @Override
    public void pause() {
        playWhenReady = false;
        // onPause goes out only if playback really stopped.
        if (isPlaying()) {
            mediaPlayer.pause();
            for (PlayerCallback callback : new ArrayList<>(playerCallbacks)) {
                callback.onPause();
            }
        }
        // The same state again, to report the new play-when-ready flag and update the button.
        setState(playbackState);
    }

    /**
     * Starts now when the stream is ready, else as soon as it is.
     */
    @Override
    public void play() {
        playWhenReady = true;
        // Before prepare only the flag is set; onPrepared starts playback.
        if (prepared && !mediaPlayer.isPlaying()) {
            start();
        }
        setState(playbackState);
    }

    /**
     * Loads a new stream; it waits for {@link #play()} to start.
     */
    @Override
    public void setVideoPath(String url) {
        // Drops any previous player and the kept seek target, so seekTo must come after this call.
        release();
        playWhenReady = false;
        pendingSeekMs = 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set first, so the calls below can read size, position and duration.
                prepared = true;
                for (ExoPlayerListener listener : new ArrayList<>(exoPlayerListeners)) {
                    listener.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight(), 0, 1f);
                }
                // Seek before start, so playback begins at the target. 0 is already the start.
                if (pendingSeekMs > 0) {
                    mp.seekTo(pendingSeekMs);
                }
                if (playWhenReady) {
                    start();
                }
                // Reported last, after start, so the state carries the final flag and the button
                // appears.
                setState(STATE_READY);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared before reporting, so ENDED goes out with play-when-ready false.
                playWhenReady = false;
                setState(STATE_ENDED);
                for (PlayerCallback callback : new ArrayList<>(playerCallbacks)) {
                    callback.onCompleted();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlaybackError(new IOException("media error " + what + "/" + extra));
                // Marked handled, so MediaPlayer does not also call the completion listener.
                return true;
            }
        });
        // With no surface yet, surfaceCreated attaches it later.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            onPlaybackError(e);
        }
    }

    private void start() {
        mediaPlayer.start();
        for (PlayerCallback callback : new ArrayList<>(playerCallbacks)) {
            if (started) {
                callback.onResume();
            } else {
                callback.onPlay();
            }
        }
        started = true;
    }

    private void onPlaybackError(Exception e) {
        // Released before listeners run, so they see no stream. IDLE is reported last.
        release();
        playWhenReady = false;
        for (ExoPlayerListener listener : new ArrayList<>(exoPlayerListeners)) {
            listener.onError(e);
        }
        for (PlayerCallback callback : new ArrayList<>(playerCallbacks)) {
            callback.onError();
        }
        setState(STATE_IDLE);
    }

    private void release() {
        // With no player, only the flags are reset, so repeated calls do nothing more.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        started = false;
    }

    /**
     * Reports the state with the current play-when-ready flag, also when only the flag changed.
     */
    private void setState(int state) {
        playbackState = state;
        updateControls();
        for (ExoPlayerListener listener : new ArrayList<>(exoPlayerListeners)) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private void updateControls() {
        // The button shows only when enabled and a stream is prepared. Its icon shows pause
        // whenever play is wanted, also while buffering.
        playPauseButton.setVisibility(defaultControlsEnabled && prepared ? VISIBLE : GONE);
        playPauseButton.setImageResource(playWhenReady ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playPauseButton.setContentDescription(getContext().getString(playWhenReady ? R.string.carbon_video_pause : R.string.carbon_video_play));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is kept, and surfaceCreated attaches the next surface.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view attached again needs setVideoPath before it can play.
        release();
        super.onDetachedFromWindow();
    }
}
