package de.evmero.epaper;

import android.util.Log;

/**
 * Ui thread runnable for updating cover layout based on consume state.
 */
final class MagazineConsumeTask implements Runnable {
    /**
     * Original activity.
     */
    final MagazineActivity activity;

    /**
     * Create task instance.
     *
     * @param activity original activity
     */
    MagazineConsumeTask(MagazineActivity activity) {
        this.activity = activity;
    }

	/**
	 * Copies the consume flag from the "google" section into billing before redrawing, so updateUi
	 * sees the new value.
	 */
	@Override
    public final void run() {
        Log.i("MagazineActivity", String.format("Set consume to %b", activity.config.getBoolean("google", "consume")));
        activity.billing.consume = activity.config.getBoolean("google", "consume");
        activity.updateUi();
    }
}
