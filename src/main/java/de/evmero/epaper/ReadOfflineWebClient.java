package de.evmero.epaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import b.a.a.d.d;
import b.a.a.e.f;

import java.util.HashMap;

import de.evmero.epaper.util.OnlineWebViewClient;

/**
 * Decoder web view client for content of zip file.
 */
final class ReadOfflineWebClient extends OnlineWebViewClient {
    /**
     * Headers of zip file entries.
     */
    final HashMap fileHeaders;
    /**
     * Zip file to decode.
     */
    final b.a.a.a.b_2 zipFile;
    final ReadOfflineActivity activity;

    ReadOfflineWebClient(ReadOfflineActivity activity, Activity o, HashMap fileHeaders, b.a.a.a.b_2 zipFile) {
        super(o);
        this.activity = activity;
        this.fileHeaders = fileHeaders;
        this.zipFile = zipFile;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.startsWith("epaper://")) {
            String filename = url.substring(9);

            if (filename.contains("#"))
                filename = filename.substring(0, filename.indexOf("#"));

            if (filename.contains("?")) {
                filename = filename.substring(0, filename.indexOf("?"));
            }

            Log.d("ReadOfflineActivity", "shouldInterceptRequest: " + filename);

            // The remaining path must match a key of fileHeaders exactly, or the request falls
            // back to the WebView.
            if (!fileHeaders.containsKey(filename)) {
                Log.w("ReadOfflineActivity", "Could not find: " + filename);
                return null;
            } else {
                try {
                    String mimeType = ReadOfflineActivity.access$000(filename);
                    f fileHeader = (f) fileHeaders.get(filename);
                    if (fileHeader == null) {
                        throw new b.a.a.c.a_2("FileHeader is null, cannot get InputStream");
                    }
                    // Read the zip model if not done yet
                    if (zipFile.b_3 == null) {
                        if (b.a.a.h.b_2.c(zipFile.a)) {
                            zipFile.a();
                        } else {
                            zipFile.b_3 = new b.a.a.e.k();
                            zipFile.b_3.f = zipFile.a;
                            zipFile.b_3.h = zipFile.c;
                        }
                    }
                    if (zipFile.b_3 == null) {
                        throw new b.a.a.c.a_2("zip model is null, cannot get inputstream");
                    }
                    // A new stream is opened for every request, so the same entry can be served
                    // more than once.
                    b.a.a.e.k zipModel = new b.a.a.g.a_2(zipFile.b_3).a;
                    d inputStream = new b.a.a.g.b_2(zipModel, fileHeader).a();
                    // "UTF-8" is passed as the encoding for every entry, whatever its mime type.
                    return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                } catch (b.a.a.c.a_2 e) {
                    Log.e("ReadOfflineActivity", "Error while retaining file", e);
                    return null;
                }
            }

        }
        return null;
    }
}
