/*
 * A started, unbound service that queues each ePaper download request. onStartCommand creates a
 * notification with the cover as its large icon and records the notification's builder in
 * activeNotifications under a fresh id. It then posts a message to a DownloadServiceHandler
 * running on a background HandlerThread. The handler and DownloadRunnable update and remove those
 * builders, and the runnable calls stopSelf when the map becomes empty.
 */
package de.evmero.epaper.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.cache.CoverFetcher;

import java.util.HashMap;

/**
 * Simple service for downloading ePaper editions.
 */
public class DownloadService extends Service {
    /**
     * The Looper of the background HandlerThread; quitting it in onDestroy ends that thread.
     */
    private Looper serviceLooper;
    private DownloadServiceHandler handler;
    NotificationManager notificationManager;
    /**
     * Maps notification id to its builder. It is shared with the handler and the download threads,
     * so every access synchronizes on the map.
     */
    HashMap<Integer, Notification.Builder> activeNotifications;
    /**
     * Static, so ids stay unique across service instances within one process; it is only
     * incremented in onStartCommand.
     */
    private static int nextNotificationId = 1;

    /**
     * Default constructor.
     * <p>
     * Prepares the {@link #activeNotifications} by
     * instancing its member.
     */
    public DownloadService() {
        this.activeNotifications = new HashMap<Integer, Notification.Builder>();
    }

    /**
     * not provide binding, so return null
     *
     * @param intent ignored
     * @return null
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("DownloadService", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("DownloadService", "onCreate");
        // Background priority keeps message handling off the main thread; the downloads themselves
        // run on separate threads started by the handler.
        HandlerThread thread = new HandlerThread("DownloadServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        serviceLooper = thread.getLooper();
        handler = new DownloadServiceHandler(this, serviceLooper);
    }

    @Override
    public void onDestroy() {
        Log.d("DownloadService", "onDestroy");
        serviceLooper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Log.d("DownloadService", "onStartCommand");
        Message message = handler.obtainMessage();
        // The start id travels with the message into the DownloadRunnable.
        message.arg1 = startId;

        // a sticky restart delivers a null intent
        if (intent != null && intent.hasExtra("ePaper") && intent.hasExtra("position")) {
            int notificationId = DownloadService.nextNotificationId++;
            EPaperObject ePaper = intent.getParcelableExtra("ePaper");
            int position = intent.getIntExtra("position", 0);
            // put some important data into the Message for handling it.
            Bundle data = new Bundle();
            data.putInt("position", position);
            data.putParcelable("ePaper", ePaper);
            data.putInt("notificationId", notificationId);
            message.setData(data);

            Notification.Builder builder = new Notification.Builder(this);

            builder.setSmallIcon(R.drawable.ic_stat_av_download);
            // An indeterminate bar with a maximum of 1000 until the first onProgress call sets
            // real values on the same scale.
            builder.setProgress(1000, 0, true);

            CoverFetcher cc = new CoverFetcher(ePaper, getFilesDir());
            int iconWidth = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
            int iconHeight = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);
            Log.d("CoverFileFetcher", iconWidth + " : " + iconHeight);
            Bitmap cover = BitmapFactory.decodeFile(cc.getCacheFile().getAbsolutePath());
            // a cover whose fetch failed at the config update is not cached: no large icon then
            if (cover != null) {
                int w = cover.getWidth();
                int h = cover.getHeight();
                float scaleX = (float) iconWidth / w;
                float scaleY = (float) iconHeight / h;
                Bitmap icon;
                // Uses the smaller scale so the cover fits within the icon box at its own aspect
                // ratio. For example, a 64x64 box and a 400x600 cover give scaleX 0.16 and scaleY
                // about 0.107, so the cover is scaled to 42x64; the int conversion truncates.
                if (scaleY < scaleX) {
                    w *= scaleY;
                    h *= scaleY;
                    icon = Bitmap.createScaledBitmap(cover, w, h, true);
                } else {
                    w *= scaleX;
                    h *= scaleX;
                    icon = Bitmap.createScaledBitmap(cover, w, h, true);
                }
                builder.setLargeIcon(icon);
            }
            builder.setContentTitle(getString(R.string.notification_download_title));
            builder.setContentText(getString(R.string.notification_download_text_start, ePaper.displayTitle()));
            // The notification is shown before the map entry exists, but the message that leads to
            // progress updates is sent only afterwards.
            notificationManager.notify(notificationId, builder.build());

            synchronized (this.activeNotifications) {
                this.activeNotifications.put(notificationId, builder);
            }

            // Sent last, so the handler finds the notification builder already stored under its
            // id.
            handler.sendMessage(message);
        }
        // ensure that the service continues to run until explicitly stopped
        return START_STICKY;
    }
}
