package de.evmero.epaper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jUtil;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.password.Decrypter;
import de.evmero.epaper.password.PasswordGenerator;
import de.evmero.epaper.password.PasswordParts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * The activity to read downloaded ePapers
 */
public class ReadOfflineActivity extends FragmentActivity {

    /**
     * Hold the ePaper to load
     */
    private EPaperObject ePaper;

    /**
     * The web view to load the format
     */
    private WebView webView;

    /**
     * Get the mime type for a file name
     *
     * @param fileName the file name to check
     * @return the mime type
     */
    static String getMimeType(String fileName) {
        // Only .html/.htm, .js and .css are recognised; every other name maps to text/plain.
        // Example: "index.html" gives "text/html" and "app.js" gives "text/javascript". Matching
        // is case-sensitive, so "INDEX.HTML" gives "text/plain".
        return !fileName.endsWith(".html") && !fileName.endsWith(".htm")
                ? fileName.endsWith(".js") ? "text/javascript" : fileName.endsWith(".css") ? "text/css" : "text/plain" : "text/html";
    }

    /**
     * Open the ePaper for offline viewing
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void openOfflineEpaper() throws Exception {

        ZipFile zipFile;
        String zipPassword;

        // Enable javascript on web view
        webView.getSettings().setJavaScriptEnabled(true);

        // Load download folder
        File downloadFolder = EPaperObject.externalFile(getString(R.string.download_folder));

        // Create file for epaper
        File epaper = new File(downloadFolder, ePaper.name + ".ep");
        // A missing download raises an exception. onCreate only logs it, so the activity stays
        // open with an empty web view.
        if (!epaper.exists()) {
            // Show error and close activity
            Log.e("ReadOfflineActivity",
                    "Download file does not exist: " + epaper.getAbsolutePath());
            throw new Exception(
                    "Download file does not exist: " + epaper.getAbsolutePath());
        }

        // Open download file (normal zip file)
        zipFile = new ZipFile(epaper);
        if (zipFile.isEncrypted()) {

            // Load password and decrypt to zip file password
            PasswordParts passwordParts = new PasswordParts("de.fahrradnews.magazin", "fahrrad");

            // Generate the password
            PasswordGenerator passwordGenerator = new PasswordGenerator(passwordParts);
            Log.i("ReadOfflineActivity", passwordGenerator.toString());
            Decrypter decrypter = new Decrypter(passwordGenerator);

            // Open (encrypted) zip file from asset
            AssetManager assets = getAssets();
            try {
                InputStream inputStream = assets.open("de.fahrradnews.magazin");
                zipPassword = decrypter.decryptStream(inputStream);
                // A null or empty result is only logged, and opening then continues without
                // setting a password.
                if (zipPassword != null && !zipPassword.equals("")) {
                    if (Zip4jUtil.isStringNotNullAndNotEmpty(zipPassword)) {
                        zipFile.setPassword(zipPassword.toCharArray());
                    } else {
                        // A NullPointerException is not caught by the IOException handler below,
                        // so it leaves this method and reaches the catch in onCreate.
                        throw new NullPointerException();
                    }
                } else {
                    Log.e("ReadOfflineActivity", "Error getting zip password");
                }
            } catch (IOException exception) {
                // Read errors on the asset are only logged, and opening continues without a
                // password.
                Log.e("ReadOfflineActivity", "An error occurred while opening encrypted zip file",
                        exception);
            }
        }

        // Load zip header data and read the file headers
        List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
        HashMap<String, FileHeader> fileHeaderMap = new HashMap<String, FileHeader>(
                fileHeaderList.size());

        // read all file names and put it in a map
        for (FileHeader element : fileHeaderList) {
            // Headers are keyed by their file name; a later header with the same name replaces the
            // earlier one.
            fileHeaderMap.put(element.getFileName(), element);
        }

        // Set web view client
        webView.setWebViewClient(
                new ReadOfflineWebClient(this, this, fileHeaderMap, zipFile));

        // Load content
        webView.loadUrl("epaper://" + ePaper.name + "/index.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read_offline);

        // Get and enable action bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Load webview
        webView = (WebView) findViewById(R.id.read_offline_webview);

        // Load stuff from intent
        Intent intent = getIntent();
        // The key is "ePaper" with a capital P; callers must use exactly this spelling.
        if (intent.hasExtra("ePaper")) {
            // Set member to epaper object
            ePaper = intent.getParcelableExtra("ePaper");
            assert ePaper != null;

            // Set title to action bar
            actionBar.setTitle(ePaper.displayTitle());

            // Open the ePaper
            try {
                openOfflineEpaper();
            } catch (Exception e) {
                Log.e("ReadOfflineActivity", "Error while opening webView", e);
            }
        } else {

            Log.e("ReadOfflineActivity", "No ePaper given");
            // finish only schedules the close, so the fullscreen check below still runs.
            finish();
        }

        // If we have a fullscreen layout hide the status bar
        if (getResources().getBoolean(R.bool.is_fullscreen)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            actionBar.hide();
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
