package de.evmero.epaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import java.util.HashMap;

import de.evmero.epaper.util.OnlineWebViewClient;

/**
 * Decoder web view client for content of zip file.
 */
final class ReadOfflineWebClient extends OnlineWebViewClient {
    /**
     * Headers of zip file entries.
     */
    final HashMap<String, FileHeader> fileHeaders;
    /**
     * Zip file to decode.
     */
    final ZipFile zipFile;
    final ReadOfflineActivity activity;

    ReadOfflineWebClient(ReadOfflineActivity activity, Activity o, HashMap<String, FileHeader> fileHeaders, ZipFile zipFile) {
        super(o);
        this.activity = activity;
        this.fileHeaders = fileHeaders;
        this.zipFile = zipFile;
    }

    /**
     * The two-argument shouldInterceptRequest exists from API 11, hence the Honeycomb target.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.startsWith("epaper://")) {
            String filename = url.substring(9);

            // Cutting at '#' first, then at '?', turns "p1.html?v=2#top" into "p1.html". A '?'
            // inside the fragment is dropped with it.
            if (filename.contains("#"))
                filename = filename.substring(0, filename.indexOf("#"));

            if (filename.contains("?")) {
                filename = filename.substring(0, filename.indexOf("?"));
            }

            Log.d("ReadOfflineActivity", "shouldInterceptRequest: " + filename);

            // Lookup is an exact, case-sensitive match against the map keys.
            if (!fileHeaders.containsKey(filename)) {
                Log.w("ReadOfflineActivity", "Could not find: " + filename);
                return null;
            } else {
                try {
                    String mimeType = ReadOfflineActivity.getMimeType(filename);
                    FileHeader fileHeader = fileHeaders.get(filename);
                    // The stream is not closed here; the web view reads it from the returned
                    // response.
                    ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
                    // The charset is given as UTF-8 for every entry, whatever its mime type.
                    return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                } catch (ZipException e) {
                    Log.e("ReadOfflineActivity", "Error while retaining file", e);
                    return null;
                }
            }

        }
        return null;
    }
}
