package de.evmero.epaper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.util.NetworkChecker;

/**
 * Display the user defined link in Webview
 */
public class WebActivity extends FragmentActivity {

    /**
     * Hold the web view object for navigation
     */
    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("WebActivity", "onCreate");

        // Check if we are online
        if (!NetworkChecker.isOnline(this)) {
            Toast.makeText(this, R.string.no_internet_connection_web, Toast.LENGTH_LONG).show();
            // Without a connection the page cannot load, so the activity closes before setting a
            // content view.
            finish();
        } else {
            // Load content
            setContentView(R.layout.activity_web);

            // Load stuff from intent
            Intent intent = getIntent();
            // Both extras are required. Without either one the activity closes and webView stays
            // null, which onKeyDown checks for.
            if (intent.hasExtra("title") && intent.hasExtra("url")) {
                // Set title
                Log.d("WebActivity", "has title: " + intent.getStringExtra("title"));
                setTitle(intent.getStringExtra("title"));

                // Load web view
                webView = (WebView) findViewById(R.id.webView);

                // Set java script enabled
                webView.getSettings().setJavaScriptEnabled(true);

                // Add webview client for navigation
                final WebViewClient webViewClient = new WebViewClient();
                // With a WebViewClient set, link navigation stays inside this web view instead of
                // going to another app.
                webView.setWebViewClient(webViewClient);

                // Load url in webView
                webView.loadUrl(intent.getStringExtra("url"));

                getActionBar().setDisplayHomeAsUpEnabled(true);

            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Overwtite key down to navigate with back button
     *
     * @param keyCode The value in event.getKeyCode().
     * @param event   Description of the key event.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (webView != null) {
            // Back first walks the web view's history; only when there is no history does the key
            // fall through and close the activity.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
