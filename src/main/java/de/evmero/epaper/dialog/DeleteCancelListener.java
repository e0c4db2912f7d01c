/*
 * Negative-button handler of the delete confirmation dialog; it does nothing, so tapping it just
 * closes the dialog without calling onDeleteConfirmed.
 */
package de.evmero.epaper.dialog;

import android.content.DialogInterface;

/**
 * Cancel deleting listener
 *
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialogFragment fragment;

    /**
     * Keeps the fragment that installs this listener, though onClick does not read it.
     */
    DeleteCancelListener(DeleteConfirmDialogFragment deleteConfirmDialogFragment) {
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
        // Do nothing
    }
}
