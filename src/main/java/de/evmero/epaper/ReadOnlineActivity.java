package de.evmero.epaper;

import android.content.Intent;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.util.NetworkChecker;
import de.evmero.epaper.util.OnlineWebViewClient;
import de.evmero.epaper.util.ProgressWebChromeClient;

/**
 * The activity to load and display epapers from server
 */
public class ReadOnlineActivity extends FragmentActivity {

    /**
     * Hold the ePaper to load
     */
    private EPaperObject ePaper;

    /**
     * The web view to load the format
     */
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("ReadOnlineActivity", "onCreate");

        // Check if we are online
        if (!NetworkChecker.isOnline(this)) {
            Toast.makeText(this, R.string.no_internet_connection_read_online, Toast.LENGTH_LONG).show();
            // The activity closes before setContentView, so no views are touched when offline.
            finish();
        } else {

            // Load content
            setContentView(R.layout.activity_read_online);

            // Load web view
            webView = (WebView) findViewById(R.id.read_online_web_view);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.read_online_progress_bar);

            // Load action bar
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Load stuff from intent
            Intent intent = getIntent();
            // A recreated activity gets the same intent, so it loads the ePaper again.
            if (intent.hasExtra("ePaper")) {
                // Set member to epaper object
                ePaper = intent.getParcelableExtra("ePaper");
                assert ePaper != null;

                // Set title to action bar
                actionBar.setTitle(ePaper.displayTitle());

                // Activate javascript on webview
                webView.getSettings().setJavaScriptEnabled(true);

                // Set special web client
                webView.setWebViewClient(new OnlineWebViewClient(this));

                // Load content from server
                webView.loadUrl(ePaper.issueUrl.toExternalForm());
            } else {
                Log.e("ReadOnlineActivity", "No ePaper received");
                // finish does not return from onCreate, so the chrome client and fullscreen flags
                // below are still applied.
                finish();
            }

            // Set chrome client for progress tracking
            webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));

            // If we have a fullscreen layout hide the status bar
            if (getResources().getBoolean(R.bool.is_fullscreen)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                actionBar.hide();
            }
        }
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
