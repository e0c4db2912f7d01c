package de.evmero.epaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.EPaperObject;

/**
 * Receives results from
 * {@link de.evmero.epaper.service.ConfigRetrieverHandler}
 */
final class ConfigResultReceiver extends BroadcastReceiver {

    final StartActivity activity;

    ConfigResultReceiver(final StartActivity pActivity) {
        super();

        activity = pActivity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Get values from bundle
        AppConfigObject appConfig = intent.getParcelableExtra("appConfig");
        EPaperObject[] ePapers = (EPaperObject[]) intent.getParcelableArrayExtra("epapers");

        Log.d("StartActivity", "returnResults");

        activity.appConfig = appConfig;
        activity.ePapers = ePapers;

        // The broadcast must carry an "epapers" array, because its length is read directly. An
        // empty array skips the offline toast.
        if (!activity.connected && activity.ePapers.length > 0) {
            // If there was not a valid connection during update
            // inform the user that only an older config is available
            Log.w("StartActivity", "only older config available");

            Toast.makeText(activity,
                    activity.getString(R.string.startup_could_not_update_config),
                    Toast.LENGTH_LONG).show();
        }

        Log.i("StartActivity", "done");

        // Without an app config nothing is launched, yet the start activity still closes below.
        if (activity.appConfig != null) {
            // If load was okay

            // Choose activity to launch for display ePaper
            Intent i;
            // Kiosk mode receives the whole list; the magazine activity also receives position 0,
            // which opens the first ePaper.
            if (activity.appConfig.kiosk) {
                i = new Intent(activity, KioskActivity.class);
                i.putExtra("ePapers", activity.ePapers);
                i.putExtra("appConfig", activity.appConfig);
            } else {
                // First start the magazine activity
                i = new Intent(activity, MagazineActivity.class);
                i.putExtra("position", 0);
                i.putExtra("ePapers", activity.ePapers);
                i.putExtra("appConfig", activity.appConfig);
            }

            // start magazine or kiosk activity
            activity.startActivity(i);

        } else {
            Log.e("StartActivity", "Still no app config!");
        }

        // finish start up activity
        activity.closeView();
    }
}
