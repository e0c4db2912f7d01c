/*
 * Turns a tap on an item in the magazine action list into the matching callback on the fragment's
 * listener. The actions array must be in the same order as the labels shown, because the tapped
 * index selects the action.
 */
package de.evmero.epaper.dialog;

import android.content.DialogInterface;

/**
 * Click listener
 *
 */
final class MagazineActionClickListener implements DialogInterface.OnClickListener {
    final MagazineActionDialogFragment fragment;
    final MagazineAction[] actions;

    MagazineActionClickListener(MagazineActionDialogFragment magazineActionDialogFragment, MagazineAction[] actions) {
        fragment = magazineActionDialogFragment;
        this.actions = actions;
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
        // which is the tapped item's position, so with actions [Online, Download] a tap on the
        // second item calls onDownload.
        final MagazineAction selectedAction = actions[which];
        switch (selectedAction) {
        case Download:
            // The fragment's listener is set in its onAttach and is null before that.
            fragment.listener.onDownload();
            break;
        case Offline:
            fragment.listener.onReadOffline();
            break;
        case Online:
            fragment.listener.onReadOnline();
            break;
        case Delete:
            fragment.listener.onDelete();
            break;
        case Preview:
            fragment.listener.onPreview();
            break;
        case Purchase:
            fragment.listener.onPurchase();
            break;
        default:
            break;

        }
    }
}
