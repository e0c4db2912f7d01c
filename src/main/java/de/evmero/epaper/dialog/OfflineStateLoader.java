package de.evmero.epaper.dialog;

import de.evmero.epaper.config.EPaperObject;

/**
 * Loads the offline state
 *
 */
final class OfflineStateLoader implements Runnable {
    final MagazineActionDialogFragment fragment;
    final EPaperObject magazine;
    final String downloadFolder;

    OfflineStateLoader(MagazineActionDialogFragment magazineActionDialogFragment, EPaperObject magazine, String downloadFolder) {
        fragment = magazineActionDialogFragment;
        this.magazine = magazine;
        this.downloadFolder = downloadFolder;
    }

    @Override
    public void run() {
        // Both flags are written and loading cleared under the fragment's lock, then notifyAll
        // wakes the thread waiting in onCreateDialog.
        synchronized (fragment.lock) {
            fragment.downloaded = magazine.isDownloaded(downloadFolder);
            // The result of magazine.isDownloading(downloadFolder) becomes the downloading flag.
            fragment.downloading = magazine.isDownloading(downloadFolder);
            fragment.loading = false;
            fragment.lock.notifyAll();
        }
    }
}
