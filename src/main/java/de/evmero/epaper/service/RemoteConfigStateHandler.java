package de.evmero.epaper.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * {@link android.os.Handler} for asking the server for the date of the config on a background
 * thread.
 * <p/>
 * Broadcasts "ConfigStateHandlerEvent" with the config's Last-Modified date in the long extra
 * "updated"; the extra is left out when the server could not be asked.
 */
public final class RemoteConfigStateHandler extends Handler {
    private volatile LocalBroadcastManager broadcastManager;

    public RemoteConfigStateHandler(Looper looper, LocalBroadcastManager broadcastManager) {
        super(looper);
        this.broadcastManager = broadcastManager;
    }

    /**
     * @param message its data holds the config's URL under "url"
     */
    @Override
    public final void handleMessage(Message message) {
        String url = message.getData().getString("url");
        if (url == null) {
            return;
        }
        Intent action = new Intent("ConfigStateHandlerEvent");
        try {
            HttpURLConnection connection = new OkHttpClient().open(new URL(url));
            connection.setRequestMethod("HEAD");
            action.putExtra("updated", connection.getLastModified());
            connection.disconnect();
        } catch (IOException e) {
            Log.e("RemoteConfigStateHandler", "Could not get the config date from " + url, e);
        }
        broadcastManager.sendBroadcast(action);
    }
}
