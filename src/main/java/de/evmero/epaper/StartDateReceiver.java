package de.evmero.epaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Receiver for account last update status result.
 */
final class StartDateReceiver extends BroadcastReceiver {
    final StartActivity activity;

    StartDateReceiver(StartActivity activity) {
        this.activity = activity;
    }

    /**
     * A missing "updated" extra gives 0, which becomes the epoch date, not null.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Extract details from the intent
        Date updateDate = new Date(intent.getLongExtra("updated", 0));
        activity.remoteResult(updateDate);
    }
}
