package de.evmero.epaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.EPaperObject;

/**
 * Receiver for config download result.
 */
final class StartConfigReceiver extends BroadcastReceiver {
    final StartActivity activity;

    StartConfigReceiver(StartActivity activity) {
        this.activity = activity;
    }

    /**
     * A missing "hasError" extra counts as an error, so only broadcasts that set it to false reach
     * the activity.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Extract details from the intent
        boolean hasError = intent.getBooleanExtra("hasError", true);

        // Ignore the result if there was an error
        if (hasError)
            return;

        EPaperObject[] ePapers = (EPaperObject[]) intent.getParcelableArrayExtra("ePapers");
        // ePapers and appConfig are passed on as they are, including null when the extras are
        // absent.
        AppConfigObject appConfig = intent.getParcelableExtra("appConfig");

        // Show epapers if ready
        activity.updateResult(appConfig, ePapers);
    }
}
