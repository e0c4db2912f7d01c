/*
 * Receives download requests on the service's HandlerThread and starts one DownloadRunnable thread
 * per request, so the looper stays free for the next message and downloads can overlap. As the
 * download listener, it turns progress and completion callbacks into updates of the notification
 * stored in the service's activeNotifications under the id carried in the extras. Those callbacks
 * arrive on the download threads, so they lock the map.
 */
package de.evmero.epaper.service;

import android.app.Notification;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.cache.DownloadListener;
import de.evmero.epaper.config.cache.EPaperCache;

import java.text.DecimalFormat;

final class DownloadServiceHandler extends Handler implements DownloadListener {
    /**
     * Gives the handler and its runnables access to the notification manager, the shared map and
     * stopSelf.
     */
    final DownloadService service;

    public DownloadServiceHandler(DownloadService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void onProgress(float progress, Bundle extras) {
        int notificationId = extras.getInt("notificationId");
        EPaperObject ePaper = extras.getParcelable("ePaper");
        synchronized (this.service.activeNotifications) {
            Notification.Builder builder = this.service.activeNotifications.get(notificationId);
            // Maps 0..1 onto the 1000-step bar; for example, a progress of 0.374 becomes 374.
            builder.setProgress(1000, (int) (progress * 1000), false);
            // The pattern "##" formats without decimals, so 0.374 shows as "37%".
            DecimalFormat df = new DecimalFormat("##");
            builder.setContentText(String.format(this.service.getString(R.string.notification_download_text_progress), ePaper.displayTitle(), df.format(progress * 100) + "%"));
            this.service.notificationManager.notify(notificationId, builder.build());
        }
    }

    @Override
    public final void onComplete(Bundle extras) {
        Log.i("DownloadService.DownloadServiceHandler", "onDone");
        int notificationId = extras.getInt("notificationId");
        EPaperObject ePaper = extras.getParcelable("ePaper");
        synchronized (this.service.activeNotifications) {
            Notification.Builder builder = this.service.activeNotifications.get(notificationId);
            // A maximum of 0 removes the progress bar from the finished notification.
            builder.setProgress(0, 0, false);
            builder.setContentText(this.service.getString(R.string.notification_download_text_done, ePaper.displayTitle()));
            builder.setSmallIcon(R.drawable.ic_stat_read);
            this.service.notificationManager.notify(notificationId, builder.build());
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // retrieve the EPaperObject to download
        Bundle extras = msg.getData();
        EPaperObject ePaper = extras.getParcelable("ePaper");
        int notificationId = extras.getInt("notificationId");
        // Only the id and the ePaper are passed on as extras; the listener callbacks need both to
        // find and label the notification.
        Bundle args = new Bundle();
        args.putInt("notificationId", notificationId);
        args.putParcelable("ePaper", ePaper);
        Log.d("DownloadService.DownloadServiceHandler", "Try to download " + ePaper);

        // must copy desired start Id
        int startId = msg.arg1;

        // Create a Zip file fetcher for downloading, then set this handler as its listener
        // so that the user is notified about the status of the running download.
        EPaperCache fetcher = new EPaperCache(ePaper, EPaperObject.externalFile(this.service.getString(R.string.download_folder)));
        try {
            fetcher.listener = this;
        } catch (ClassCastException e) {
            String errMsg = this.toString() + " must implement UpdateListener";
            Log.e("ZipFileFetcher", errMsg);
            throw new ClassCastException(errMsg);
        }
        fetcher.extras = args;
        // Each request gets its own thread at minimum priority; handleMessage returns immediately
        // without waiting for the download.
        DownloadRunnable dr = new DownloadRunnable(this, fetcher, ePaper, notificationId, startId);
        Thread thread = new Thread(dr);
        thread.setPriority(Thread.MIN_PRIORITY); // run the download with the lowest priority
        thread.start();
    }
}
