/*
 * Ends the start activity when its dialog is dismissed by any means, so the user never stays on
 * the splash screen.
 */
package de.evmero.epaper;

import android.content.DialogInterface;

/**
 * Helper to close view if dialog is dismissed
 */
final class CloseOnDismissListener implements DialogInterface.OnDismissListener {

    final StartActivity activity;

    CloseOnDismissListener(final StartActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        // A button click also dismisses the dialog, so this can follow CloseOnClickListener's own
        // closeView call.
        activity.closeView();
    }
}
