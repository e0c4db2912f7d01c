package de.evmero.epaper.util;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client that keeps every navigation inside the web view of its activity.
 */
public class OnlineWebViewClient extends WebViewClient {

    /**
     * The activity hosting the web view
     */
    protected final Activity activity;

    public OnlineWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Links load in the same web view instead of another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
