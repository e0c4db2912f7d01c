package de.evmero.epaper;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import de.evmero.epaper.util.OnlineWebViewClient;

/**
 * Web view client for detection of finished preview and show purchase dialog.
 */
final class PreviewWebViewClient extends OnlineWebViewClient {
    final PreviewActivity activity;

    PreviewWebViewClient(PreviewActivity activity, Activity a) {
        super(a);
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Read the page number from the url fragment
        if (url.lastIndexOf("#") != -1) {
            // Adding 2 skips the "#" and the character after it. For example, "...#/page/12" gives
            // "page/12", and substring(5) then gives 12.
            String page = url.substring(url.lastIndexOf("#") + 2);
            if (page.startsWith("page/")) {
                int pageInt = Integer.parseInt(page.substring(5));
                Log.d("PreviewActivity", "Current page: " + pageInt);
                // Going past maxPages ends the preview: the purchase check runs first, then
                // startPurchaseIfNeeded.
                if (pageInt > activity.maxPages) {
                    activity.postPurchaseCheck();
                    Log.d("PreviewActivity", "preview done, show purchase dialog");
                    activity.startPurchaseIfNeeded();
                }
            }
        }
    }
}
