package de.evmero.epaper.dialog;

import android.content.DialogInterface;

/**
 * Listener that handles the cancel action
 *
 */
final class MagazineActionCancelListener implements DialogInterface.OnClickListener {
    /**
     * Cancel calls no listener method; the dialog just closes, the same as a tap outside.
     */
    final MagazineActionDialogFragment fragment;

    MagazineActionCancelListener(MagazineActionDialogFragment magazineActionDialogFragment) {
        fragment = magazineActionDialogFragment;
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
        // do nothing
    }
}
