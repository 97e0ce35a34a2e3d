package com.garrinix.carbon.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One player for both content and ads: the ad SDK drives it through {@link #getVideoAdPlayer()}
 * and draws its ad UI in {@link #getAdUiContainer()}; the content url and position are kept while
 * an ad plays. The left and right halves take the double-tap seek listeners.
 */
public class CarbonVideoPlayerWithAdPlayback extends FrameLayout {

    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    private final CarbonVideoPlayerView videoPlayer;
    private final View leftRWLayout;
    private final View rightFFLayout;
    private final FrameLayout adUiContainer;
    private final ProgressBar progressBar;
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>();

    /**
     * Set by loadAd and playAd, and cleared only when content resumes after an ad.
     */
    private boolean isAdDisplayed;
    private String contentVideoUrl;
    /**
     * Milliseconds. savePosition casts the player's long position to int.
     */
    private int savedVideoPosition;
    private OnContentCompleteListener onContentCompleteListener;

    public CarbonVideoPlayerWithAdPlayback(Context context) {
        this(context, null);
    }

    public CarbonVideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The seek halves lie under the player: touches the player does not take fall through.
        LinearLayout seekLayer = new LinearLayout(context);
        leftRWLayout = addSeekHalf(seekLayer);
        rightFFLayout = addSeekHalf(seekLayer);
        addView(seekLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        videoPlayer = new CarbonVideoPlayerView(context);
        addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Children added later lie on top: the ad UI over the picture, and the progress bar over
        // everything.
        adUiContainer = new FrameLayout(context);
        adUiContainer.setVisibility(GONE);
        addView(adUiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Player events reach the ad callbacks only while an ad is shown. Completion goes either
        // to the ad or to the content listener.
        videoPlayer.addPlayerCallback(new CarbonVideoPlayer.PlayerCallback() {
            @Override
            public void onPause() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : shownAdCallbacks()) {
                    callback.onPause();
                }
            }

            @Override
            public void onPlay() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : shownAdCallbacks()) {
                    callback.onPlay();
                }
            }

            @Override
            public void onResume() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : shownAdCallbacks()) {
                    callback.onResume();
                }
            }

            @Override
            public void onCompleted() {
                // Content completion is reported only when no ad is shown.
                if (isAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<>(adCallbacks)) {
                        callback.onEnded();
                    }
                } else if (onContentCompleteListener != null) {
                    onContentCompleteListener.onContentComplete();
                }
            }

            @Override
            public void onError() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : shownAdCallbacks()) {
                    callback.onError();
                }
            }

            @Override
            public void onProgressChanged(int progress) {
            }
        });
    }

    /** The ad player's callbacks while an ad is shown (a copy: one may remove itself), else none. */
    private List<VideoAdPlayer.VideoAdPlayerCallback> shownAdCallbacks() {
        return isAdDisplayed ? new ArrayList<>(adCallbacks) : Collections.<VideoAdPlayer.VideoAdPlayerCallback>emptyList();
    }

    private View addSeekHalf(LinearLayout seekLayer) {
        View half = new View(getContext());
        // Width 0 with weight 1 gives both halves the same width.
        seekLayer.addView(half, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return half;
    }

    public CarbonVideoPlayer getCarbonVideoPlayer() {
        return videoPlayer;
    }

    public void setOnContentCompleteListener(OnContentCompleteListener onContentCompleteListener) {
        this.onContentCompleteListener = onContentCompleteListener;
    }

    public ViewGroup getAdUiContainer() {
        return adUiContainer;
    }

    public void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    public View getLeftRWLayout() {
        return leftRWLayout;
    }

    public View getRightFFLayout() {
        return rightFFLayout;
    }

    public void setContentVideoUrl(String contentVideoUrl) {
        this.contentVideoUrl = contentVideoUrl;
    }

    public void setVideoVisibility(boolean makeVisible) {
        videoPlayer.setVideoVisibility(makeVisible);
    }

    public boolean isAdPlaybackStarted() {
        return isAdDisplayed;
    }

    public void savePosition() {
        savedVideoPosition = (int) videoPlayer.getCurrentPosition();
    }

    public void restorePosition() {
        videoPlayer.seekTo(savedVideoPosition);
    }

    public void pauseContentBeforeOnPause() {
        videoPlayer.pause();
    }

    public void resumeContentAfterOnResume() {
        // Only content is resumed here. An ad resumes through resumeAd.
        if (contentVideoUrl != null && !isAdDisplayed) {
            videoPlayer.play();
        }
    }

    /**
     * Keeps where the content was and stops it, so the ad can use the player.
     */
    public void pauseContentForAdPlayback() {
        // stopPlayback releases the stream, so resumeContentAfterAdPlayback must load it again.
        savePosition();
        videoPlayer.stopPlayback();
    }

    /**
     * Loads the content again and plays it from the given position.
     */
    public void resumeContentAfterAdPlayback(int positionMs) {
        // Without a content url nothing happens, and the ad flag stays set.
        if (contentVideoUrl == null || contentVideoUrl.isEmpty()) {
            return;
        }
        // The only place the ad flag is cleared.
        isAdDisplayed = false;
        // setVideoPath resets the kept seek, so seekTo must follow it. play then waits for
        // prepare, which seeks before starting.
        videoPlayer.setVideoPath(contentVideoUrl);
        videoPlayer.seekTo(positionMs);
        videoPlayer.play();
    }

    /**
     * A new provider on each call, but it reads the live player and ad flag.
     */
    public ContentProgressProvider getContentProgressProvider() {
        return new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // NOT_READY while an ad plays or before the content duration is known.
                if (isAdDisplayed || videoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
            }
        };
    }

    public VideoAdPlayer getVideoAdPlayer() {
        // Each call gives a new object sharing the same player and callback list.
        return new VideoAdPlayer() {
            @Override
            public void loadAd(String url) {
                isAdDisplayed = true;
                videoPlayer.setVideoPath(url);
            }

            @Override
            public void playAd() {
                isAdDisplayed = true;
                videoPlayer.play();
            }

            @Override
            public void pauseAd() {
                videoPlayer.pause();
            }

            @Override
            public void resumeAd() {
                // The same as playAd: the flag is set, and play starts now or waits for prepare.
                playAd();
            }

            @Override
            public void stopAd() {
                // Releases the ad stream. The ad flag stays set until content resumes.
                videoPlayer.stopPlayback();
            }

            @Override
            public void addCallback(VideoAdPlayerCallback callback) {
                adCallbacks.add(callback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback callback) {
                // A callback may remove itself while being notified, since notifications go over
                // copies.
                adCallbacks.remove(callback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                if (!isAdDisplayed || videoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
            }
        };
    }
}
