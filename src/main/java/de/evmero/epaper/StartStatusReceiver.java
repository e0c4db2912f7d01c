/*
 * Passes the local account status broadcast to StartActivity.localResult. It carries whether a
 * config exists, the ePaper count and the last update time.
 */
package de.evmero.epaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Receiver for user account status result.
 */
final class StartStatusReceiver extends BroadcastReceiver {
    final StartActivity activity;

    StartStatusReceiver(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Extract details from the intent
        boolean hasConfig = intent.getBooleanExtra("hasConfig", false);
        int ePaperCount = intent.getIntExtra("ePaperCount", 0);
        // Missing extras yield false, 0 and a date at the epoch (time 0).
        Date lastUpdate = new Date(intent.getLongExtra("lastUpdate", 0));
        activity.localResult(hasConfig, ePaperCount, lastUpdate);
    }
}
