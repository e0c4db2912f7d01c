package de.evmero.epaper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.billing2.BillingListener;
import de.evmero.epaper.billing2.BillingManager;
import de.evmero.epaper.billing2.Entitlements;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.util.NetworkChecker;
import de.evmero.epaper.util.ProgressWebChromeClient;

/**
 * This Acivity is for previewing locked content
 */
public class PreviewActivity extends FragmentActivity implements BillingListener {

    /**
     * Hold's the currently shown ePaper object
     */
    EPaperObject ePaper;

    /**
     * Our webview to show the preview content
     */
    WebView webView;

    /**
     * Number of preview pages
     */
    int maxPages;

    /**
     * The current state of entitlements
     */
    Entitlements purchaseState;

    /**
     * Our billing helper
     */
    BillingManager billingHelper;

    /**
     * Our {@link android.webkit.WebViewClient}
     */
    private WebViewClient webViewClient;


    /**
     * Initialise the activity by define the WebViewClient
     */
    public PreviewActivity() {

        // Created once per activity instance; onCreate installs it on the web view only when
        // billing is configured and the ePaper is locked.
        webViewClient = new PreviewWebViewClient(this, this);
    }

    /**
     * This method is called in {@link BillingListener#onDismissed()}
     * to verify if the user has purchased the preview content
     */
    final void postPurchaseCheck() {

        // Load view to post handler / runnable
        View currentView = findViewById(android.R.id.content);

        // Run the check delayed
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Build version is Kitkat or greater
            currentView.postDelayed(new PreviewPageCheckTask(this), 500L);
        } else {
            // Build version older than Kitkat
            currentView.postDelayed(new PreviewLoadUrlTask(this), 500L);
        }
    }

    /**
     * Start the purchase if the ePaper is locked and not owned yet
     */
    final void startPurchaseIfNeeded() {
        // purchaseState is assigned only in onEntitlementsLoaded, so entitlements must have
        // arrived before this is called.
        if (ePaper.locked && !purchaseState.isOwned(ePaper)) {
            billingHelper.buy(ePaper);
        }
    }

    /**
     * Build the JavaScript that sets the location hash to the preview page count
     *
     * @return the JavaScript statement
     */
    final String pageHashScript() {
        // Example: with maxPages 4 this yields window.location.hash="/page/4". The number is
        // formatted with the default locale's digits.
        return String.format("window.location.hash=\"/page/%d\"", maxPages);
    }

    @Override
    public final void onReset() {
        // nothing to do
    }

    @Override
    public final void onEntitlementsLoaded(Entitlements pPurchaseState) {
        // Save the current purchase state
        purchaseState = pPurchaseState;

        // Owning the item makes the preview pointless, so the activity closes instead of showing
        // it.
        if (purchaseState.isOwned(ePaper)) {
            // Item is already paid for, nothing to preview
            Log.w("PreviewActivity", "Product already purchased");
            finish();
        } else {
            Log.i("PreviewActivity", purchaseState.toString());
        }
    }

    @Override
    public final void onDismissed() {
        // The billing flow was closed; postPurchaseCheck waits 500 ms before checking whether a
        // purchase went through.
        postPurchaseCheck();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Only a result the billing helper handles ends the activity; any other result goes to the
        // superclass. billingHelper is null when onCreate returned early, either offline or
        // without an ePaper.
        if (billingHelper != null && billingHelper
                .handleActivityResult(requestCode, resultCode, data)) {
            // just finish the activity
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("PreviewActivity", "onCreate");

        // Load content view
        setContentView(R.layout.activity_preview);

        // Check if we are online
        if (!NetworkChecker.isOnline(this)) {
            Toast.makeText(this, R.string.no_internet_connection_preview, Toast.LENGTH_LONG).show();
            // Without a connection the preview cannot load, so the activity closes before any
            // billing or views are set up and billingHelper stays null.
            finish();
        } else {

            // Get and enable action bar
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Load stuff from intent
            Intent intent = getIntent();
            // The extra key is "epaper" in lower case here, unlike the reader activities, which
            // read "ePaper".
            if (intent.hasExtra("epaper")) {
                // Set member to epaper object
                ePaper = intent.getParcelableExtra("epaper");
                assert ePaper != null;

                // Set title to action bar
                actionBar.setSubtitle(ePaper.displayTitle());

                // Set preview page count
                maxPages = ePaper.sortOrder;
                // The preview page count comes from the ePaper's sortOrder and later sets the page
                // hash.
                Log.d("PreviewActivity", "Set max pages to: " + maxPages);

                // If we have a fullscreen layout hide the status bar
                if (getResources().getBoolean(R.bool.is_fullscreen)) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    actionBar.hide();
                }

                // Load billing helper
                billingHelper = new BillingManager(this, new EPaperObject[]{ePaper});
                // Views and the billing listener are set up only for a locked ePaper with billing
                // configured. Otherwise the activity closes, but billingHelper is already non-null
                // and is still stopped in onDestroy.
                if (billingHelper.isConfigured() && ePaper.locked) {
                    // configure listener to get and handle entitlements
                    billingHelper.setListener(this);

                    // Load views
                    webView = (WebView) findViewById(R.id.preview_web_view);
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.preview_progress_bar);

                    // Set progress display
                    webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));

                    // Enable javascript
                    webView.getSettings().setJavaScriptEnabled(true);

                    // Set the webviewclient
                    webView.setWebViewClient(webViewClient);

                    // Load content
                    webView.loadUrl(ePaper.issueUrl.toExternalForm());
                } else {
                    // Finish activity because there is no billing or item to unlock
                    Log.w("PreviewActivity",
                            String.format("No billing or non purchase product: %b %b",
                                    billingHelper.isConfigured(), ePaper.locked));
                    finish();
                }
            } else {
                Log.e("PreviewActivity", "Could not retrieve the ePaper");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stop the billing helper
        if (billingHelper != null) {
            // Null when onCreate returned before creating it.
            billingHelper.stop();
        }
        super.onDestroy();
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
