package com.garrinix.carbon.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView whose videos go full screen through {@link VideoEnableWebChromeClient}.
 */
public class VideoEnabledWebView extends WebView {

    /**
     * Only the XML-inflation constructor exists, so this view is created from layouts.
     */
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
