package de.evmero.epaper.net;

import com.squareup.okhttp.OkHttpClient;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import lombok.SneakyThrows;

/**
 * Loads magazine components from the internet
 *
 */
public final class HttpFetcher {
    /**
     * Backend HTTP client
     */
    private OkHttpClient client;

    /**
     * Creates a new {@link HttpFetcher}
     *
     */
    public HttpFetcher() {
        super();
        client = new OkHttpClient();
    }

    /**
     * Requests header content length for given URL.
     *
     * @param urlString
     *            URL to get content size from
     * @return Header content size, 0 if the request could not be built
     */
    public int fetchContentLength(final String urlString) {
        // A HEAD request asks only for headers, so no body is transferred.
        Log.d("HTTPFetcher", "Get content length");
        try {
            final URL url = new URL(urlString);
            final HttpURLConnection connection = client.open(url);
            connection.setRequestMethod("HEAD");
            // getContentLength returns -1 when the server sends no length header.
            return connection.getContentLength();
        } catch (final MalformedURLException malformedUrlException) {
            Log.w("HTTPFetcher", "Url error for getting request size: " + urlString, malformedUrlException);
        } catch (final ProtocolException protocolException) {
            Log.w("HTTPFetcher", "ProtocolException for " + urlString, protocolException);
        }
        // 0 is returned only for a malformed URL or a ProtocolException.
        return 0;
    }

    /**
     * Reads all bytes from a web server
     *
     * @param url
     *            URL to load bytes from
     * @return All bytes from the given URL
     * @throws IOException
     *             if loading fails
     */
    public byte[] readBytes(final URL url) throws IOException {
        // The whole body is held in memory; the stream is closed in finally even when reading
        // fails, and IOException propagates.
        final HttpURLConnection connection = client.open(url);
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int r;
            final byte[] buffer = new byte[1024];
            // read returns -1 only at end of stream; each pass writes just the r bytes actually
            // read.
            while ((r = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, r);
            }
            return outputStream.toByteArray();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Opens a stream to the given URL
     *
     * @param urlString
     *            URL to open stream to
     * @return InputStream to read the URL data
     * @throws IOException if the URL is malformed or the stream cannot be opened
     */
    @SneakyThrows
    public InputStream openStream(String urlString) throws IOException {
        // @SneakyThrows rethrows whatever the body throws unchanged; the caller owns the returned
        // stream and must close it.
        Log.d("HTTPFetcher", "Load stream " + urlString);
        final URL url = new URL(urlString);
        final HttpURLConnection connection = client.open(url);
        return connection.getInputStream();
    }
}
