/*
 * Coordinates a content video player with video ad breaks. The constructor builds an IMA ads
 * loader and listens to player state changes, which show or hide the progress bar, run a
 * one-second mid-roll tick timer and handle the end of content by requesting a post-roll or
 * finishing the host activity. Ad tags go out through requestAndPlayAds, either to a cached
 * adColonySdk ad or to IMA. IMA callbacks then pause and resume content. The flags isAdPlaying,
 * isPreRollRequest and isPostRollRequest are shared between the request paths and the callbacks,
 * and they decide whether an ad outcome resumes content or finishes the activity. The host must
 * forward onResume, onPause and onDestroy, and it must call setVideoAdContainer before any
 * mid-roll timer exists.
 */
package com.garrinix.carbon.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;
import com.garrinix.carbon.adcolony.AdColonySdk;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.event.InterstitialAdClosedEvent;
import com.garrinix.carbon.event.InterstitialAdFailedEvent;
import com.garrinix.carbon.event.ShowVideoFallbackInterstitialEvent;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.network.model.VideoAdContainer;
import com.garrinix.carbon.seamless.utils.CustomKeyword;
import com.garrinix.carbon.utils.ApiUtils;
import com.garrinix.carbon.utils.AppUtils;
import com.garrinix.carbon.utils.SafeUriBuilder;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class CarbonVideoPlayerController
        implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {
    private static final String TAG = CarbonVideoPlayerController.class.getSimpleName();

    /**
     * Interval between TimerRunnable ticks; each tick adds one to its seconds counter, so the
     * counter measures seconds of playback.
     */
    private static final long TIMER_DELAY_MS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Given to adsRenderingSettings only on the non-is5x branch of onAdsManagerLoaded.
     */
    private static final List<String> MIME_TYPES = Arrays.asList(
            "video/mp4",
            "video/3gpp",
            "audio/mpeg",
            "audio/mp4"
    );

    private final Activity context;
    private final CarbonVideoPlayerWithAdPlayback carbonVideoPlayerWithAdPlayback;
    /**
     * Holds one entry per CarbonCompanion.VALUES, in the same order, filled by Builder;
     * createCompanionAdSlots pairs them by index. An entry is null when rootView lacks that layout
     * id, which onAllAdsCompleted skips.
     */
    private final List<ViewGroup> companionViews;
    private ImaSdkFactory imaSdkFactory;
    /**
     * Content position in milliseconds, captured at the start of each ad request and handed to
     * resumeContentAfterAdPlayback so content resumes where it stopped.
     */
    private int contentVideoPosition;
    private AdsLoader adsLoader;
    private AdDisplayContainer adDisplayContainer;
    private AdsManager adsManager;
    private AdsRenderingSettings adsRenderingSettings;
    private VideoAdContainer videoAdContainer;
    private Handler timerHandler = new Handler();
    /**
     * Set when content is paused for an ad or a cached adColonySdk ad is shown, and cleared when
     * content resumes; while it is true the mid-roll timer is stopped and STATE_ENDED does
     * nothing.
     */
    private boolean isAdPlaying;
    private TimerRunnable timerRunnable;
    /**
     * Set right after the post-roll request, so every later ad outcome (error, skip, completion,
     * adColonySdk close) finishes the activity instead of resuming content.
     */
    private boolean isPostRollRequest;
    /**
     * Set once the post-roll ad loads; after that, a further STATE_ENDED finishes the activity
     * rather than requesting the post-roll again.
     */
    private boolean hasPostRollRequested;
    /**
     * Overwritten by every public requestAndPlayAds call; mid-roll and post-roll pass false.
     */
    private boolean isPreRollRequest;
    private AdConfig adConfig;
    /**
     * Set by the first pre-roll error while the fallback is enabled, so that at most one fallback
     * interstitial is posted.
     */
    private boolean isAdErrorOccurred;
    private CarbonAdEventHelper carbonAdEventHelper;
    /**
     * Last ExoPlayer state seen; starts at 0 and is used to drop repeated states.
     */
    private int currentPlaybackState;
    private AdColonySdk adColonySdk;

    /**
     * Reachable only through Builder.build; its listeners are the entry points for content end,
     * player state and video size.
     */
    private CarbonVideoPlayerController(Builder builder) {
        this.context = builder.context;
        this.carbonVideoPlayerWithAdPlayback = builder.carbonVideoPlayerWithAdPlayback;
        this.companionViews = builder.companionViews;
        isAdPlaying = false;
        adColonySdk = AdColonySdk.getInstance();

        // Must run before the listener registrations below, because adsLoader stays null until
        // createAdsLoader assigns it.
        createAdsLoader(builder);

        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);

        carbonVideoPlayerWithAdPlayback.setOnContentCompleteListener(new CarbonVideoPlayerWithAdPlayback.OnContentCompleteListener() {
            @Override
            public void onContentComplete() {
                // Tells the IMA loader that content has ended, which it needs for ads scheduled
                // after content.
                adsLoader.contentComplete();
            }
        });

        carbonVideoPlayerWithAdPlayback.getCarbonVideoPlayer().addExoPlayerListener(new ExoPlayerListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                // Forwarding only real changes matters because onExoPlayerStateChanged posts
                // timerRunnable without removing it first. A repeated READY would start a second
                // self-reposting chain, and the counter would then advance twice per second.
                if (currentPlaybackState != playbackState) {
                    currentPlaybackState = playbackState;
                    onExoPlayerStateChanged(playbackState);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (isAdPlaying) {
                    carbonVideoPlayerWithAdPlayback.getAdUiContainer().setVisibility(View.VISIBLE);
                    carbonVideoPlayerWithAdPlayback.hideProgressBar();
                }
                carbonVideoPlayerWithAdPlayback.getCarbonVideoPlayer().setVideoVisibility(true);
            }
        });
    }

    private void createAdsLoader(Builder builder) {
        ImaSdkSettings settings = new ImaSdkSettings();
        settings.setLanguage(builder.language);

        imaSdkFactory = ImaSdkFactory.getInstance();
        adsLoader = imaSdkFactory.createAdsLoader(builder.context, settings);
        adsRenderingSettings = imaSdkFactory.createAdsRenderingSettings();
    }

    /**
     * After the switch, a tick is posted only when a timer exists, no ad plays, the player is
     * playing, the state is READY and the period is positive. Every other change removes pending
     * ticks, so the counter pauses but keeps its value across buffering and ads.
     */
    private void onExoPlayerStateChanged(int playbackState) {
        boolean isMidRollTimerStartable = false;

        switch (playbackState) {
            // Preparing and buffering show the progress bar. Ready hides it and is the only state
            // that may start the mid-roll timer. Ended handles the post-roll.
            case CarbonVideoPlayerView.STATE_PREPARING:
            case CarbonVideoPlayerView.STATE_BUFFERING:
                carbonVideoPlayerWithAdPlayback.showProgressBar();
                break;
            case CarbonVideoPlayerView.STATE_READY:
                carbonVideoPlayerWithAdPlayback.hideProgressBar();
                isMidRollTimerStartable = true;
                break;
            case CarbonVideoPlayerView.STATE_ENDED:
                // A null adConfig counts as ads allowed here; requestAndPlayAds then resumes
                // content because the config is null. If an ad is playing at the end of content,
                // nothing happens in this branch.
                if (!hasPostRollRequested && (adConfig == null || adConfig.getAdsEnabled())) {
                    if (!isAdPlaying) {
                        if (videoAdContainer != null && videoAdContainer.getPostRoll() != null && !TextUtils.isEmpty(videoAdContainer.getPostRoll().getPublisherTag())) {
                            requestAndPlayAds(adConfig, videoAdContainer.getPostRoll().getPublisherTag(), false);
                            isPostRollRequest = true;
                        } else {
                            finish();
                        }
                    }
                } else {
                    finish();
                }
                break;
        }

        // TimerRunnable reschedules itself after each tick, so these calls only start or stop that
        // chain.
        if (timerRunnable != null) {
            if (!isAdPlaying && carbonVideoPlayerWithAdPlayback.getCarbonVideoPlayer().isPlaying()) {
                if (isMidRollTimerStartable && timerRunnable.canRun()) {
                    timerHandler.postDelayed(timerRunnable, TIMER_DELAY_MS);
                } else {
                    timerHandler.removeCallbacks(timerRunnable);
                }
            } else {
                timerHandler.removeCallbacks(timerRunnable);
            }
        }
    }

    /**
     * Records whether the request is a pre-roll before delegating; onAdLoaded and onAdError read
     * the flag when the outcome arrives.
     */
    public void requestAndPlayAds(AdConfig config, String publisherTag, boolean isPreRollRequest) {
        this.isPreRollRequest = isPreRollRequest;
        requestAndPlayAds(config, publisherTag);
    }

    private void requestAndPlayAds(AdConfig config, String publisherTag) {
        // Saved before any branch, so that every outcome resumes content from this point,
        // including the immediate resume for an empty tag or disabled ads.
        contentVideoPosition = (int) carbonVideoPlayerWithAdPlayback.getCarbonVideoPlayer().getCurrentPosition();

        if (TextUtils.isEmpty(publisherTag)) {
            onResumeContentRequested();
        } else if (config == null || !config.getAdsEnabled()) {
            onResumeContentRequested();
        } else {
            // When both the app and the config enable adColonySdk, an unexpired cached ad is shown
            // and IMA is skipped. Otherwise a refill is requested and IMA serves this break. The
            // close listener is set on each call; it requests a new ad and then either finishes
            // (post-roll) or resumes content.
            if (CarbonApp.getInstance().isAdColonyEnabled() && config.getAdColonyAdsEnabled()) {
                if (adColonySdk.getAd() == null || adColonySdk.getAd().isExpired()) {
                    adColonySdk.request();
                    requestImaAds(config, publisherTag);
                } else {
                    isAdPlaying = true;
                    adColonySdk.getAd().show();
                }

                adColonySdk.setOnAdClosed(new AdColonySdk.OnAdClosedListener() {
                    @Override
                    public void onAdComplete() {
                        adColonySdk.request();

                        if (isPostRollRequest) {
                            finish();
                        } else {
                            onResumeContentRequested();
                        }
                    }
                });
            } else {
                requestImaAds(config, publisherTag);
            }
        }
    }

    /**
     * Destroys the previous manager, then builds a new display container before the companion
     * slots, since createCompanionAdSlots attaches them to adDisplayContainer; in the reverse
     * order the first call would find it null. The loaded result arrives later in
     * onAdsManagerLoaded.
     */
    private void requestImaAds(AdConfig config, String publisherTag) {
        if (adsManager != null) {
            adsManager.destroy();
        }

        adsLoader.contentComplete();
        createAdDisplayContainer();
        createCompanionAdSlots();
        AdsRequest adsRequest = getAdsRequest(config, publisherTag);
        adsLoader.requestAds(adsRequest);
    }

    private AdsRequest getAdsRequest(AdConfig config, String publisherTag) {
        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdTagUrl(buildVastUrl(config, publisherTag));
        request.setAdDisplayContainer(adDisplayContainer);
        // Lets IMA read content progress from the player.
        request.setContentProgressProvider(carbonVideoPlayerWithAdPlayback.getContentProgressProvider());

        CLog.d(TAG, "Requested Ad: " + request.getAdTagUrl());

        return request;
    }

    /**
     * With a null config the tag is returned unchanged, with no macros replaced. Otherwise each
     * custom keyword becomes key=values joined by commas, followed by contentId, category and
     * appInfo. The built string is then added as one encoded cust_params value, with vid set to
     * the contentId.
     */
    private String buildVastUrl(AdConfig config, String publisherTag) {
        if (config != null) {
            SafeUriBuilder builder = new SafeUriBuilder();
            final List<CustomKeyword> customKeywords = config.getCustomKeywords();

            if (customKeywords != null && !customKeywords.isEmpty()) {
                for (CustomKeyword keyword : customKeywords) {
                    builder.appendQueryParameter(keyword.getKey(), TextUtils.join(",", keyword.getValues()));
                }
            }

            final String custParams = builder.appendQueryParameter("contentId", config.getContentId())
                    .appendQueryParameter("category", ",", config.getCategoriesArray())
                    .appendQueryParameter("appInfo", AppUtils.getAppInfo(context))
                    .toString();

            // Replaces the timestamp macro with epoch seconds; for example, 1234567890123 ms
            // becomes "1234567890".
            publisherTag = publisherTag.replace("[timestamp]", Long.valueOf(System.currentTimeMillis() / 1000).toString());

            // The description macro is left in place when no content URL is configured.
            if (config.getContentUrl() != null) {
                publisherTag = publisherTag.replace("[description_url]", config.getContentUrl());
            }

            publisherTag = Uri.parse(publisherTag).buildUpon()
                    .appendQueryParameter("cust_params", custParams)
                    .appendQueryParameter("vid", config.getContentId())
                    .toString();
        }

        return publisherTag;
    }

    /**
     * Creates one IMA slot per CarbonCompanion, sized from it and placed in companionViews at the
     * same index. This relies on Builder having filled that list in the same order and size.
     */
    private void createCompanionAdSlots() {
        List<CarbonCompanion> carbonCompanions = CarbonCompanion.VALUES;
        List<CompanionAdSlot> slots = new ArrayList<>(carbonCompanions.size());
        CarbonCompanion carbonCompanion;
        CompanionAdSlot companionAdSlot;

        for (int i = 0; i < carbonCompanions.size(); i++) {
            carbonCompanion = carbonCompanions.get(i);
            companionAdSlot = imaSdkFactory.createCompanionAdSlot();
            companionAdSlot.setContainer(companionViews.get(i));
            companionAdSlot.setSize(carbonCompanion.getWidth(), carbonCompanion.getHeight());
            slots.add(companionAdSlot);
        }

        adDisplayContainer.setCompanionSlots(slots);
    }

    private void createAdDisplayContainer() {
        adDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(carbonVideoPlayerWithAdPlayback.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(carbonVideoPlayerWithAdPlayback.getAdUiContainer());
    }

    /**
     * Restores the saved position first. An ad is resumed only if a manager exists and ad playback
     * had started; otherwise content resumes. The isRegistered check avoids a second EventBus
     * registration on repeated resumes. Registration lasts until onDestroy, so interstitial events
     * also arrive while paused.
     */
    public void onResume() {
        carbonVideoPlayerWithAdPlayback.restorePosition();

        if (adsManager != null && carbonVideoPlayerWithAdPlayback.isAdPlaybackStarted()) {
            adsManager.resume();
        } else {
            carbonVideoPlayerWithAdPlayback.resumeContentAfterOnResume();
        }

        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }

    /**
     * Saves the position, then pauses the ad or the content, mirroring onResume.
     */
    public void onPause() {
        carbonVideoPlayerWithAdPlayback.savePosition();

        if (adsManager != null && carbonVideoPlayerWithAdPlayback.isAdPlaybackStarted()) {
            adsManager.pause();
        } else {
            carbonVideoPlayerWithAdPlayback.pauseContentBeforeOnPause();
        }

        // Drops the pending tick. Ticks start again only when onExoPlayerStateChanged posts
        // timerRunnable.
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Clearing the listener means any tick that still runs no longer triggers a mid-roll request.
     */
    public void onDestroy() {
        if (timerRunnable != null) {
            timerRunnable.destroy();
        }

        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Requires a non-null mid-roll entry. The period is in minutes: for example, 5 gives 300
     * seconds, so onPeriod fires after 300 ticks of READY playback. A period of 0 or less means
     * the timer is never posted.
     */
    public void setVideoAdContainer(final VideoAdContainer videoAdContainer) {
        this.videoAdContainer = videoAdContainer;
        timerRunnable = new TimerRunnable(timerHandler, 0, videoAdContainer.getMidRoll().getPeriod(), new TimerRunnable.Listener() {
            @Override
            public void onPeriod() {
                // The tag and adConfig are read at each period, not when the timer is created.
                if (!TextUtils.isEmpty(videoAdContainer.getMidRoll().getPublisherTag())) {
                    requestAndPlayAds(adConfig, videoAdContainer.getMidRoll().getPublisherTag(), false);
                }
            }
        });
    }

    public void setContentVideo(String contentVideo) {
        carbonVideoPlayerWithAdPlayback.setContentVideoUrl(contentVideo);
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * Registers this controller for the manager's events before init, so that LOADED reaches
     * onAdLoaded, which calls start. When ApiUtils.is5x() is false, init receives rendering
     * settings restricted to MIME_TYPES.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        if (adsManager.getCurrentAd() != null) {
            CLog.d(TAG, "Video Ad System: " + adsManager.getCurrentAd().getAdSystem());
        }

        if (ApiUtils.is5x()) {
            adsManager.init();
        } else {
            adsRenderingSettings.setMimeTypes(MIME_TYPES);
            adsManager.init(adsRenderingSettings);
        }
    }

    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        final AdError error = event.getError();
        error.printStackTrace();
        CLog.e(TAG, "Ad Error: " + error.getMessage());

        if (isPostRollRequest) {
            finish();
            return;
        }

        // With the fallback enabled, a first pre-roll error that is an empty response or a failed
        // request posts the fallback interstitial, and content resumes through the
        // InterstitialAdClosedEvent or InterstitialAdFailedEvent handlers. Any other error
        // resumes content here.
        if (adConfig.getVideoFallbackInterstitialEnabled()) {
            if (isPreRollRequest) {
                if (!isAdErrorOccurred && (error.getErrorCode() == AdError.AdErrorCode.VAST_EMPTY_RESPONSE
                        || error.getErrorCode() == AdError.AdErrorCode.ADS_REQUEST_NETWORK_ERROR)) {
                    de.greenrobot.event.EventBus.getDefault().post(new ShowVideoFallbackInterstitialEvent());
                } else {
                    onResumeContentRequested();
                }

                // Set after the first pre-roll error whatever its code, so later pre-roll errors
                // resume content directly.
                isAdErrorOccurred = true;
            } else {
                onResumeContentRequested();
            }
        } else {
            onResumeContentRequested();
        }
    }

    @Override
    public void onAdEvent(AdEvent event) {
        CLog.d(TAG, "Video Ad Event: " + event.getType().name());
        final Ad ad = event.getAd();

        if (carbonAdEventHelper == null || !carbonAdEventHelper.hasSameAd(ad)) {
            carbonAdEventHelper = CarbonAdEventHelper.create(ad);
        }

        switch (event.getType()) {
            case CONTENT_RESUME_REQUESTED:
                onResumeContentRequested();
                break;
            case CONTENT_PAUSE_REQUESTED:
                onPauseContentRequested();
                break;
            case LOADED:
                onAdLoaded();
                break;
            case STARTED:
                onAdStarted(ad);
                break;
            case RESUMED:
                onAdResumed();
                break;
            case PAUSED:
                onAdPaused();
                break;
            case SKIPPED:
                onAdSkipped();
                break;
            case TAPPED:
                onAdTapped(ad);
                break;
            case ALL_ADS_COMPLETED:
                onAllAdsCompleted();
                break;
        }
    }

    /**
     * Reached from IMA resume requests, completion, errors, interstitial events, empty or disabled
     * tags and adColonySdk closes. It hides the ad UI, restores the controls and seeks content
     * back to contentVideoPosition.
     */
    private void onResumeContentRequested() {
        CLog.d(TAG, "Video Ad Event: onResumeContentRequested");
        carbonVideoPlayerWithAdPlayback.setVideoVisibility(false);
        carbonVideoPlayerWithAdPlayback.getCarbonVideoPlayer().setDefaultControlsEnabled(true);
        carbonVideoPlayerWithAdPlayback.getAdUiContainer().setVisibility(View.GONE);
        carbonVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback(contentVideoPosition);
        isAdPlaying = false;
    }

    private void onPauseContentRequested() {
        CLog.d(TAG, "Video Ad Event: onPauseContentRequested");
        carbonVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
        // Marks an ad as playing, which stops the mid-roll timer on the next state change.
        isAdPlaying = true;
    }

    /**
     * A mid-roll or post-roll loads while content still plays, so content is paused and the video
     * surface hidden here. For a pre-roll, pausing is left to CONTENT_PAUSE_REQUESTED.
     */
    private void onAdLoaded() {
        CLog.d(TAG, "Video Ad Event: onAdLoaded");

        if (!isPreRollRequest) {
            onPauseContentRequested();
            carbonVideoPlayerWithAdPlayback.getCarbonVideoPlayer().setVideoVisibility(false);
        }

        if (isPostRollRequest) {
            hasPostRollRequested = true;
        }

        adsManager.start();
    }

    private void onAdStarted(Ad ad) {
        CLog.d(TAG, "Video Ad Event: onAdStarted");
        carbonVideoPlayerWithAdPlayback.getCarbonVideoPlayer().setDefaultControlsEnabled(false);
        // Controls stay disabled until onResumeContentRequested turns them back on.
        carbonAdEventHelper.onAdStarted(ad, adDisplayContainer.getAdContainer());
    }

    private void onAdResumed() {
        CLog.d(TAG, "Video Ad Event: onAdResumed");
        // Kept in step with IMA pause and resume, so the timer and the end-of-content handling see
        // the real ad state.
        isAdPlaying = true;
    }

    private void onAdPaused() {
        CLog.d(TAG, "Video Ad Event: onAdPaused");
        isAdPlaying = false;
    }

    private void onAdSkipped() {
        // Skipping a post-roll ends the activity; other skips rely on later IMA events to resume
        // content.
        CLog.d(TAG, "Video Ad Event: onAdSkipped");
        if (isPostRollRequest) {
            finish();
        }
    }

    private void onAdTapped(Ad ad) {
        CLog.d(TAG, "Video Ad Event: onAdTapped");
        carbonAdEventHelper.onAdTapped(ad);
    }

    /**
     * Nulling the manager sends onResume and onPause to the content branch. Companion views are
     * hidden because the slots no longer hold an ad.
     */
    private void onAllAdsCompleted() {
        CLog.d(TAG, "Video Ad Event: onAllAdsCompleted");

        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        for (ViewGroup companionView : companionViews) {
            if (companionView != null) {
                companionView.setVisibility(View.GONE);
            }
        }

        if (isPostRollRequest) {
            finish();
        } else {
            onResumeContentRequested();
        }
    }

    /**
     * EventBus delivers this through the onEvent method name while the controller is registered
     * (onResume through onDestroy). Both this event and the failure event below resume content
     * after the fallback interstitial.
     */
    @SuppressWarnings("UnusedParameters")
    public void onEvent(InterstitialAdClosedEvent event) {
        onResumeContentRequested();
    }

    @SuppressWarnings("UnusedParameters")
    public void onEvent(InterstitialAdFailedEvent event) {
        onResumeContentRequested();
    }

    /**
     * The context is null only when Builder was given null.
     */
    public void finish() {
        if (context != null) {
            context.finish();
        }
    }

    public CarbonVideoPlayerWithAdPlayback getCarbonVideoPlayerWithAdPlayback() {
        return carbonVideoPlayerWithAdPlayback;
    }

    /**
     * Self-rescheduling counter: each run adds one second and reposts itself. When the count
     * equals periodInSeconds it fires onPeriod and resets to 0. For a 2-minute period, tick 120
     * fires and tick 121 counts as 1 again.
     */
    private static final class TimerRunnable implements Runnable {
        private final Handler timerHandler;
        private Listener listener;
        private long seconds;
        private long periodInSeconds;

        private TimerRunnable(Handler timerHandler, long seconds, int periodInMinutes, Listener listener) {
            this.timerHandler = timerHandler;
            this.seconds = seconds;
            this.listener = listener;

            // Leaving periodInSeconds at 0 makes canRun false, so the timer is never posted and
            // run stops itself.
            if (periodInMinutes > 0) {
                this.periodInSeconds = TimeUnit.MINUTES.toSeconds(periodInMinutes);
            }
        }

        @Override
        public final void run() {
            // Stops the chain by not reposting.
            if (!canRun()) {
                timerHandler.removeCallbacks(this);
            } else {
                seconds = seconds + 1;
                if (seconds == periodInSeconds) {
                    if (listener != null) {
                        listener.onPeriod();
                    }
                    seconds = 0;
                }
                timerHandler.postDelayed(this, TIMER_DELAY_MS);
            }
        }

        private boolean canRun() {
            return periodInSeconds > 0;
        }

        /**
         * Keeps the counter and the handler; only the period callback is disabled.
         */
        public final void destroy() {
            listener = null;
        }

        interface Listener {
            void onPeriod();
        }
    }

    /**
     * Looks up companion views under rootView in CarbonCompanion.VALUES order.
     * videoPlayerWithAdPlayback must be set before build, because the constructor dereferences it
     * at once. The language value goes to ImaSdkSettings.
     */
    static final class Builder {
        private final Activity context;
        private CarbonVideoPlayerWithAdPlayback carbonVideoPlayerWithAdPlayback;
        private List<ViewGroup> companionViews;
        private String language;

        Builder(Activity context, View rootView) {
            this.context = context;
            companionViews = new ArrayList<>(CarbonCompanion.VALUES.size());
            for (CarbonCompanion carbonCompanion : CarbonCompanion.VALUES) {
                companionViews.add((ViewGroup) rootView.findViewById(carbonCompanion.getLayoutId()));
            }
        }

        final Builder videoPlayerWithAdPlayback(CarbonVideoPlayerWithAdPlayback carbonVideoPlayerWithAdPlayback) {
            this.carbonVideoPlayerWithAdPlayback = carbonVideoPlayerWithAdPlayback;
            return this;
        }

        final Builder language(String language) {
            this.language = language;
            return this;
        }

        final CarbonVideoPlayerController build() {
            return new CarbonVideoPlayerController(this);
        }
    }
}
