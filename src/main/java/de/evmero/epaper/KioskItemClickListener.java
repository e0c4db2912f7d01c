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
     * Passes only the clicked position to the activity. The view and the row id are ignored.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.openMagazine(position);
    }
}
