package zenrelor.dtest.services;

import android.app.Activity;
import android.os.Bundle;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.DeviceStatus;
import zenrelor.dtest.utils.UrlWebViewClient;
import zenrelor.dtest.utils.WebViewLayout;

/**
 * Shows the deal page: the notification's commerceUrl, else the last one the server sent. While
 * it is open no further deal page is pushed.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceStatus.settings == null) {
            DeviceStatus.settings = new SettingsStore(this);
        }
        String url = getIntent().getStringExtra("commerceUrl");
        // The extra takes precedence. If it is absent, the last commerceUrl stored from the server
        // is shown.
        if (url == null) {
            url = DeviceStatus.settings.getCommerceUrl();
        }
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        WebViewLayout layout = new WebViewLayout(this);
        setContentView(layout);
        layout.getWebView().setWebViewClient(new UrlWebViewClient());
        layout.getWebView().loadUrl(url);
        // Set only after the page starts loading. onDestroy clears it, so pushes resume once the
        // page closes.
        DeviceStatus.settings.setWebViewOpened(true);
    }

    @Override
    protected void onDestroy() {
        DeviceStatus.settings.setWebViewOpened(false);
        super.onDestroy();
    }
}
