package zenrelor.dtest.utils;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class  WebViewLayout extends RelativeLayout
{

    private Context context;

    private WebView webView;

    public WebViewLayout(Context context)
    {
        super(context);
        this.context = context;

        webView = new WebView(this.context);
        webView.setId(WebViewID);
        webView.setScrollContainer(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        addView(webView);
    }

    public final WebView getWebView(){
        return webView;
    }


    private static final int WebViewID = 256;

}
