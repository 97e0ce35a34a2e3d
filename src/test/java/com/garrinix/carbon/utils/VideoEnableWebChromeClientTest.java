package com.garrinix.carbon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoEnableWebChromeClientTest {

    @Test
    public void videoTakesTheScreenUntilHiddenAndOtherSchemesLeaveThePage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoEnabledWebView webView = new VideoEnabledWebView(activity, null);
        FrameLayout page = new FrameLayout(activity);
        FrameLayout videoLayout = new FrameLayout(activity);
        final List<Boolean> toggles = new ArrayList<>();
        final boolean[] hidden = {false};
        VideoEnableWebChromeClient client = new VideoEnableWebChromeClient(page, videoLayout, new View(activity), webView);
        client.setOnToggledFullscreen(new VideoEnableWebChromeClient.ToggledFullscreenCallback() {
            @Override public void toggledFullscreen(boolean fullscreen) {
                toggles.add(fullscreen);
            }
        });

        View video = new View(activity);
        client.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(video, videoLayout.getChildAt(0));
        client.onHideCustomView();
        client.onHideCustomView();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(0, videoLayout.getChildCount());
        assertTrue(hidden[0]);
        assertEquals("[true, false]", toggles.toString());

        CarbonWebViewClient links = new CarbonWebViewClient();
        assertFalse(links.shouldOverrideUrlLoading(webView, "https://www.tvchannel.example/embed/C-1"));
        assertTrue(links.shouldOverrideUrlLoading(webView, "tel:02120000000"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:02120000000", call.getDataString());
    }
}
