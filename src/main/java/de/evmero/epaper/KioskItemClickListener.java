package de.evmero.epaper;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener for magazine rack items.
 */
final class KioskItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Base activity.
     */
    final KioskActivity activity;

    KioskItemClickListener(KioskActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes only the clicked position p to the activity. The view and the row id are ignored.
     */
    @Override
    public final void onItemClick(AdapterView a, View v, int p, long i) {
        activity.openMagazine(p);
    }
}
