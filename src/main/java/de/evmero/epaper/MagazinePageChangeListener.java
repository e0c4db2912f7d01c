package de.evmero.epaper;

import android.support.v4.view.bp;

/**
 * Page change listener for magazine view pager.
 */
final class MagazinePageChangeListener implements bp {
    /**
     * The base activity.
     */
    final MagazineActivity activity;

    MagazinePageChangeListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int position, float offset) {
    }

    @Override
    public final void b(int state) {
    }

    /**
     * Only this single-int callback forwards the position to the activity. The other two callbacks
     * do nothing.
     */
    @Override
    public final void a(int position) {
        MagazineActivity.access$100(activity, position);
    }
}
