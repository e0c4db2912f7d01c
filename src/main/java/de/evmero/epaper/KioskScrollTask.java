/*
 * Each run smoothly scrolls the kiosk grid 120 pixels further along over 600 milliseconds; the
 * stored activity is not read here.
 */
package de.evmero.epaper;

import android.widget.GridView;

/**
 * Delayed scroll task.
 */
final class KioskScrollTask implements Runnable {
    /**
     * The grid view.
     */
    final GridView gridView;
    /**
     * The base activity.
     */
    final KioskActivity activity;

    KioskScrollTask(KioskActivity activity, GridView gridView) {
        this.activity = activity;
        this.gridView = gridView;
    }

    @Override
    public final void run() {
        gridView.smoothScrollBy(120, 600);
    }
}
