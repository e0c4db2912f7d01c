/*
 * Wraps MagazineActivity.updateUi in a Runnable so a UI refresh can be handed over as a task.
 */
package de.evmero.epaper;

/**
 * Ui thread runnable for refreshing ui.
 */
final class MagazineRefreshTask implements Runnable {
    final MagazineActivity activity;

    MagazineRefreshTask(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateUi();
    }
}
