/*
 * Downloads one ePaper archive on a background thread and reports progress and completion through
 * the cache's listener. Data is written to a ".epd" file and renamed to ".ep" only after the whole
 * body has arrived. Whatever the outcome, the run removes its notification id from the service's
 * shared activeNotifications map and stops the service once that map is empty. All access to the
 * map is synchronized on the map itself, the same lock DownloadService and DownloadServiceHandler
 * use.
 */
package de.evmero.epaper.service;

import android.util.Log;

import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.cache.EPaperCache;
import de.evmero.epaper.net.HttpFetcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class DownloadRunnable implements Runnable {
    final DownloadServiceHandler handler;
    final EPaperCache fetcher;
    final int notificationId;
    final int startId;
    final EPaperObject ePaper;

    DownloadRunnable(DownloadServiceHandler handler, EPaperCache fetcher, EPaperObject ePaper, int notificationId, int startId) {
        this.handler = handler;
        this.fetcher = fetcher;
        this.ePaper = ePaper;
        this.notificationId = notificationId;
        this.startId = startId;
    }

    @Override
    public final void run() {
        boolean downloaded = false;
        try {
            EPaperCache cache = this.fetcher;

            // Either file already existing counts as an earlier or running download, so nothing is
            // fetched and downloaded stays false.
            if (cache.hasEpFile() || cache.hasEpdFile()) {
                Log.e("ZipFileFetcher", "Already downloading: " + cache.epaper);
            } else {
                if (!cache.directory.exists() && !cache.directory.isDirectory()) {
                    cache.directory.mkdirs();
                }

                // Both names are checked with fileInDirectory, so an ePaper name containing path
                // segments can't write outside the download folder.
                File file = fileInDirectory(cache.directory, cache.epaper.name + ".epd");
                File target = fileInDirectory(cache.directory, cache.epaper.name + ".ep");

                HttpFetcher fetcher = new HttpFetcher();
                InputStream in = fetcher.openStream(cache.epaper.zipUrl.toExternalForm());

                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                int read;
                byte[] buffer = new byte[1024];

                // set contentLength to the proper value
                int contentLength = fetcher.fetchContentLength(cache.epaper.zipUrl.toExternalForm());
                if (contentLength <= 0) {
                    // fall back to the archive size in the ePaper's configuration, also when the
                    // server sends no length (-1)
                    contentLength = cache.epaper.archiveSize;
                }
                int written = 0;
                float oldProgress = 0.0f;

                try {
                    while ((read = in.read(buffer)) != -1) {
                        written += read;
                        bos.write(buffer, 0, read);
                        // For example, 51,200 bytes written of 1,024,000 gives 0.05. The listener
                        // is called only when progress has grown by more than 0.01 since the last
                        // call, which is at most about 100 updates.
                        float newProgress = (float) written / contentLength;
                        if ((newProgress - oldProgress) > 0.01) {
                            // call the listener to update its display every 1/100 progress.
                            cache.listener.onProgress(newProgress, cache.extras);
                            oldProgress = newProgress;
                        }
                    }
                } catch (IOException e) {
                    // a partial file would be taken for a running download by every later attempt
                    file.delete();
                    throw e;
                } finally {
                    // The input and output streams are closed on success and on failure alike.
                    in.close();
                    bos.close();
                }

                Log.d("ZipFileFetcher", String.format("Loaded %d bytes from %s", written, cache.epaper.zipUrl.toExternalForm()));

                // rename the file from .epd to .ep
                file.renameTo(target);

                // tell the listener that this download is done.
                cache.listener.onComplete(cache.extras);

                // Still false if the files already existed or an IOException occurred, which
                // triggers the notification cancel below.
                downloaded = true;
            }
        } catch (IOException e) {
            Log.e("DownloadService.DownloadServiceHandler", "Error while downloading", e);
        }
        Log.d("DownloadService.DownloadServiceHandler", "Done downloading " + ePaper);
        if (!downloaded) {
            // we should cancel the running notification.
            synchronized (handler.service.activeNotifications) {
                handler.service.notificationManager.cancel(notificationId);
            }
        }
        // stop ourself once no other download is running.
        synchronized (handler.service.activeNotifications) {
            // Removes this download's entry whether it succeeded or not; the service stops only
            // after the last running download finishes.
            handler.service.activeNotifications.remove(notificationId);
            if (handler.service.activeNotifications.isEmpty()) {
                handler.service.stopSelf();
            }
        }
    }

    /**
     * Resolves the file against the directory and compares canonical paths, so ".." or symlinks
     * can't escape it. The trailing separator matters: with base "/x/dl/", the path "/x/dl2/a.ep"
     * is rejected, which a bare prefix "/x/dl" would have allowed.
     */
    private static File fileInDirectory(File directory, String name) throws IOException {
        File file = new File(directory, name);
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name is outside of the download folder: " + name);
        }
        return file;
    }
}
