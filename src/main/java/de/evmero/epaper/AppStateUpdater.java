package de.evmero.epaper;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.evmero.epaper.config.database.AppStateDatabase;
import de.evmero.epaper.util.BackgroundImageCleaner;

/**
 * This helper increases the start counter in
 * {@link de.evmero.epaper.config.database.AppStateDatabase}
 */
final class AppStateUpdater implements Runnable {

    /**
     * Hold this context
     */
    final StartActivity activity;

    /**
     * hold base context
     */
    final Activity context;

    /**
     * Save activity init
     *
     * @param pActivity the activity to run on -> unused
     * @param pContext  the context extracted from activity
     */
    AppStateUpdater(final StartActivity pActivity, final Activity pContext) {
        activity = pActivity;
        context = pContext;
    }

    @Override
    public final void run() {
        // current version name
        String currentVersion = "0.7.6";

        // Load app state database
        AppStateDatabase appState = new AppStateDatabase(context.getBaseContext());
        SQLiteDatabase db = appState.getReadableDatabase();
        Cursor result = db.rawQuery(
                "SELECT SUM(startcount) AS startcount FROM appstate WHERE versioncode = 1" +
                        " AND versionname = '" + currentVersion + "'", null);
        // Sums startcount over the rows for this version name and code; zero means this version
        // has not been started before.
        int startCount = AppStateDatabase.getStartCount(result);
        result.close();
        db.close();

        // Check update state
        boolean upToDate = startCount != 0;
        // On the first start of this version, cached background images are cleared.
        if (!upToDate) {
            // Clean up background cache
            Log.i("StartActivity", "Cleaning older background images");
            new BackgroundImageCleaner(context).clean();
        }

        // Modify app state database
        db = appState.getWritableDatabase();
        Cursor cursor = db.query("appstate", AppStateDatabase.getColumns(),
                "versionname = ? AND versioncode = ?",
                new String[]{currentVersion, "1"}, null, null, null, "1");

        // With no row yet, a row with count 1 is inserted; otherwise the stored count goes up by
        // one. Example: a stored 4 becomes 5. The query limit of "1" means only the first matching
        // row is read and updated.
        if (cursor.getCount() == 0) {

            ContentValues values = new ContentValues();
            values.put("versionname", currentVersion);
            values.put("versioncode", 1);
            values.put("startcount", 1);

            db.insert("appstate", null, values);

        } else {
            cursor.moveToFirst();
            int currentCount = cursor.getInt(cursor.getColumnIndex("startcount"));

            ContentValues values = new ContentValues();
            values.put("startcount", currentCount + 1);

            db.update("appstate", values, "versionname = ? AND versioncode = ?",
                    new String[]{currentVersion, "1"});
        }

        // Close database handlers to prevent leaks
        cursor.close();
        db.close();

        Log.i("StartActivity", "App start counter increased");
    }
}
