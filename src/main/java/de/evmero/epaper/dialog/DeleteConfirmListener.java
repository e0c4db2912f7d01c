package de.evmero.epaper.dialog;

import android.content.DialogInterface;

/**
 * Confirm deleting listener
 *
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialogFragment fragment;

    DeleteConfirmListener(DeleteConfirmDialogFragment deleteConfirmDialogFragment) {
        fragment = deleteConfirmDialogFragment;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The activity is taken from the fragment's listener field, which is set only in its
        // onAttach(Activity) override.
        fragment.listener.onDeleteConfirmed();
    }
}
