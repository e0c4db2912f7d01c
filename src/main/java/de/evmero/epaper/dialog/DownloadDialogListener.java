package de.evmero.epaper.dialog;

/**
 * Interface for listeners on download dialogs
 *
 */
public interface DownloadDialogListener {
    /**
     * Called if the download has been confirmed
     */
    void onDownloadConfirmed();
}
