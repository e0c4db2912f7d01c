package de.evmero.epaper.dialog;

import android.content.DialogInterface;

/**
 * Listener to confirm download
 *
 */
final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final DownloadDialogFragment fragment;

    DownloadConfirmListener(DownloadDialogFragment downloadDialogFragment) {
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
        // The listener is set only in the fragment's onAttach(Activity) override and is null before that.
        fragment.listener.onDownloadConfirmed();
    }
}
