/*
 * Shows a web page from the url argument in a WebView that can switch embedded video to
 * fullscreen, and reflects page loading in a multi-state layout. Everything is wired in
 * onViewCreated. The chrome client moves video between the normal and video layouts and toggles
 * window flags, and the view client switches the state layout between LOADING and CONTENT. Then
 * the URL is loaded and a OneSignal tag keyed by the title is sent.
 */
package selsano.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.utils.CarbonWebViewClient;
import com.garrinix.carbon.utils.VideoEnableWebChromeClient;
import com.garrinix.carbon.utils.VideoEnabledWebView;
import com.garrinix.carbon.widget.CarbonMultiStateFrameLayout;
import com.garrinix.carbon.widget.CarbonMultiStateView;
import com.onesignal.OneSignal;

import selsano.view.R;

public final class WebPageFragment extends CarbonBaseFragment {

    /**
     * The title is stored only for the OneSignal tag; the toolbar shows the competition title
     * string instead.
     */
    public static WebPageFragment newWebPage(String url, String title) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    private VideoEnabledWebView webView;
    private View nonVideoLayout;
    private ViewGroup videoLayout;
    private View loadingView;
    private VideoEnableWebChromeClient chromeClient;
    private CarbonWebViewClient webViewClient;
    private String url;
    private String title;
    CarbonMultiStateFrameLayout stateLayout;

    @Override protected int getLayoutResId() {
        return R.layout.fragment_competition;
    }

    @Override protected boolean isToolbarCustomized() {
        return true;
    }

    /**
     * Reads both arguments; getArguments must be non-null, which newWebPage ensures.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        title = getArguments().getString("title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateLayout = (CarbonMultiStateFrameLayout) view.findViewById(R.id.multi_state_frame_layout);
        webView = (VideoEnabledWebView) view.findViewById(R.id.webview);
        nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        videoLayout = (ViewGroup) view.findViewById(R.id.videoLayout);
        // Inflated without a parent and handed to the chrome client together with the two layouts
        // and the WebView.
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.webview_360_layout, null);

        chromeClient = new VideoEnableWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            // Empty and does not call super, so progress updates change nothing on screen; the
            // loading state comes only from the view client.
            @Override public void onProgressChanged(WebView view, int newProgress) {
            }
        };
        chromeClient.setOnToggledFullscreen(new VideoEnableWebChromeClient.ToggledFullscreenCallback() {
            @Override public void toggledFullscreen(boolean fullscreen) {
                // Fullscreen video sets the fullscreen and keep-screen-on flags together, and
                // leaving fullscreen clears both, so the screen can sleep again.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                }
                else {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                }
            }
        });

        webViewClient = new CarbonWebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page start and page finish drive the state layout, so each navigation inside the
                // WebView shows the loading state again.
                stateLayout.setState(CarbonMultiStateView.State.CONTENT);
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                stateLayout.setState(CarbonMultiStateView.State.LOADING);
            }
        };
        // JavaScript and DOM storage are turned on for the page, while zoom controls stay off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Runs on every view creation, so the page reloads and the tag is sent again whenever the
        // view is rebuilt.
        webView.loadUrl(url);
        OneSignal.sendTag(title, "visited");
    }

    @Override protected String getToolbarTitle() {
        return getString(R.string.competition_title);
    }
}
