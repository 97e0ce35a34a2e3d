package com.garrinix.carbon.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web pages stay in the view; links of other schemes (tel:, mailto:, market:...) go to the app that
 * handles them.
 */
public class CarbonWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only these two prefixes load in the view, and the match is case-sensitive.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // With no app for the scheme the link is dropped, yet true is still returned so the
            // view never loads it itself.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
