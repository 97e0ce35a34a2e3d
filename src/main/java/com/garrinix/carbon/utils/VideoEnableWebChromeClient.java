package com.garrinix.carbon.utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Plays a page's video full screen: the video view the page hands over replaces the page layout
 * inside the video layout until the page or the user leaves full screen.
 */
public class VideoEnableWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    /**
     * Guards onHideCustomView, so a hide without a prior show changes nothing.
     */
    private boolean isVideoFullscreen;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnableWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                                      VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        // Kept so WebView can be told when full screen ends.
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page layout at its size behind the video.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        // The page's video view fills the whole video layout.
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        activityVideoView.setVisibility(View.INVISIBLE);
        // Empties the video layout entirely, so anything else placed in it goes too.
        activityVideoView.removeAllViews();
        activityNonVideoView.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            // Lets WebView know the custom view is gone so the page leaves full screen.
            videoViewCallback.onCustomViewHidden();
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // With no loading view given, null is returned as is.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        return loadingView;
    }
}
