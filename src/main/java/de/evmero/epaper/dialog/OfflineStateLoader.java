package de.evmero.epaper.dialog;

import de.evmero.epaper.config.EPaperObject;

/**
 * Loads the offline state
 *
 */
final class OfflineStateLoader implements Runnable {
    final MagazineActionDialogFragment fragment;
    final EPaperObject magazine;
    final String city;

    OfflineStateLoader(MagazineActionDialogFragment magazineActionDialogFragment, EPaperObject magazine, String city) {
        fragment = magazineActionDialogFragment;
        this.magazine = magazine;
        this.city = city;
    }

    @Override
    public void run() {
        // Both flags are written and loading cleared under the fragment's lock, then notifyAll
        // wakes the thread waiting in onCreateDialog.
        synchronized (fragment.lock) {
            fragment.downloaded = magazine.isDownloaded(city);
            // The result of magazine.download(city) becomes the downloading flag.
            fragment.downloading = magazine.download(city);
            fragment.loading = false;
            fragment.lock.notifyAll();
        }
    }
}
