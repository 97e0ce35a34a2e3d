package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicInteger;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.activity.MainActivity;

/**
 * A contest item's web page, from the menu pick through loading, full-screen video and phone
 * links.
 */
public class WebPageFragmentTest extends Screens {

    @Test
    public void competitionItemOpensItsPageLoadingThenContentItsVideoFullScreenAndPhoneLinksTheDialler() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        pick(main, "Diziler", "Kuzey Yıldızı yarışması");

        assertEquals("Yarışma", main.getToolbar().getTitle().toString());
        WebView page = main.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(page);
        assertEquals("https://www.tvchannel.example/embed/C-KUZEY", shadow.getLastLoadedUrl());
        View states = main.findViewById(R.id.multi_state_frame_layout);
        View content = main.findViewById(R.id.nonVideoLayout);
        // Robolectric loads no page, so the test calls the client's callbacks itself to move
        // between the loading and content states.
        shadow.getWebViewClient().onPageStarted(page, shadow.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, states.findViewWithTag("loading").getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, states.findViewWithTag("loading").getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());

        View video = new View(main);
        AtomicInteger hidden = new AtomicInteger();
        WebChromeClient chrome = shadow.getWebChromeClient();
        // The hide callback counts its calls, so the test can check that the fragment calls it
        // exactly once.
        chrome.onShowCustomView(video, hidden::incrementAndGet);
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals(video, ((ViewGroup) main.findViewById(R.id.videoLayout)).getChildAt(0));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The second hide finds no custom view and must change nothing; the callback still counts
        // one call.
        chrome.onHideCustomView();
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.videoLayout)).getChildCount());
        assertEquals(1, hidden.get());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A web link returns false and stays in the WebView; a tel: link is taken over and handed
        // to the dialler.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "https://www.tvchannel.example/embed/C-1"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "tel:02120000000"));
        assertEquals("tel:02120000000", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
