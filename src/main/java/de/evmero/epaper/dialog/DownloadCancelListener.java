/*
 * Negative-button handler of the download dialog; it does nothing, so the dialog just closes and
 * onDownloadConfirmed is never called.
 */
package de.evmero.epaper.dialog;

import android.content.DialogInterface;

/**
 * Listener that cancels download
 *
 */
final class DownloadCancelListener implements DialogInterface.OnClickListener {
    final DownloadDialogFragment fragment;

    /**
     * Keeps the owning download fragment, which onClick does not read.
     */
    DownloadCancelListener(DownloadDialogFragment downloadDialogFragment) {
        fragment = downloadDialogFragment;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing;
    }
}
