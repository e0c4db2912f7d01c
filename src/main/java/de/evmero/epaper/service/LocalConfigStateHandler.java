package de.evmero.epaper.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.evmero.epaper.config.errors.ConfigException;
import de.evmero.epaper.config.database.ConfigDatabase;
import de.evmero.epaper.config.database.EPaperDatabase;

import java.util.Date;

/**
 * Whenever {@link #handleMessage(android.os.Message) handleMessage} is called,
 * this handler shall try to load the state of the local config database and
 * inform the UI component about the state by broadcasting a message with the extras
 * "hasConfig", "ePaperCount" and "lastUpdate".
 */
public final class LocalConfigStateHandler extends Handler {
    private volatile LocalBroadcastManager broadcastManager;
    private Context context;

    /**
     * Constructor.
     * <p/>
     * Remembers the {@link #broadcastManager} and the context.
     *
     * @param looper           The {@link android.os.Handler Handler's} Looper
     * @param broadcastManager A android.support.v4.content.LocalBroadcastManager for broadcasting messages to the receiving UI component.
     * @param context          The calling Context to get permission for reading and writing to the Database.
     */
    public LocalConfigStateHandler(Looper looper, LocalBroadcastManager broadcastManager, Context context) {
        super(looper);
        this.broadcastManager = broadcastManager;
        this.context = context;
    }

    /**
     * Reads the state of the local databases.
     * <p>
     * After everything is retrieved from the db, a broadcast message to
     * the {@link #broadcastManager} shall be sent containing whether a config exists,
     * the number of stored ePapers and the time of the last update.
     *
     * @param message This argument is ignored, as the source of the configurations
     *          is always the internal database.
     */
    @Override
    public final void handleMessage(Message message) {
        ConfigDatabase cdb = new ConfigDatabase(context);
        boolean hasConfig = cdb.containsConfig(context.getPackageName());

        Log.d("LocalConfigStateHandler", "Package name: " + context.getPackageName() + " exists: " + hasConfig);

        Date lastUpdate = null;
        if (hasConfig) {
            // fetching the activated configuration
            try {
                lastUpdate = cdb.loadConfig().lastUpdate;
            } catch (ConfigException e) {
                Log.e("LocalConfigStateHandler", "Could not get config from Database: " + e, e);
            }
        }
        EPaperDatabase edb = new EPaperDatabase(context);
        // fetch the db, check if there are any entries.
        SQLiteDatabase db = edb.getReadableDatabase();
        Cursor fetch = db.rawQuery("SELECT COUNT(*) FROM epaper;", null);
        fetch.moveToFirst();
        int cnt = fetch.getInt(0);
        fetch.close();
        db.close();

        // Broadcasting change of the ConfigState. Parent should be registered as a BroadcastReceiver.
        Intent action = new Intent("LocalConfigStateHandler");
        action.putExtra("hasConfig", hasConfig);
        action.putExtra("ePaperCount", cnt);
        if (lastUpdate != null)
            action.putExtra("lastUpdate", lastUpdate.getTime());
        else
            action.putExtra("lastUpdate", 0L);
        this.broadcastManager.sendBroadcast(action);
    }
}
