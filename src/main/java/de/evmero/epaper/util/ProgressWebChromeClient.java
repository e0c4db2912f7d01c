package de.evmero.epaper.util;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the loading progress of a web view in a progress bar.
 */
public final class ProgressWebChromeClient extends WebChromeClient {

    /**
     * The bar showing the progress
     */
    private final ProgressBar progressBar;

    public ProgressWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Shows the bar while the page loads and hides it once the page is done.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
