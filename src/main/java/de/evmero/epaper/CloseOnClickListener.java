package de.evmero.epaper;

import android.content.DialogInterface;

/**
 * Helper to close view if user click's on button
 */
final class CloseOnClickListener implements DialogInterface.OnClickListener {

    final StartActivity activity;

    CloseOnClickListener(final StartActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Every button closes the start activity, because which is ignored.
        activity.closeView();
    }
}
