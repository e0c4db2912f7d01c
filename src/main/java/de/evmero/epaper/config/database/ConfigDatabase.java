package de.evmero.epaper.config.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.AppConfigObjectBuilder;
import de.evmero.epaper.config.errors.ConfigException;

import java.util.Date;

/**
 * Holds the app config of the last config update.
 */
public final class ConfigDatabase extends SQLiteOpenHelper {

    public ConfigDatabase(Context context) {
        super(context, "config.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE config (name TEXT, kiosk INTEGER, created INTEGER, modified INTEGER, updated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Check for a stored config
     *
     * @param name the app name of the config
     * @return true if a config of that name is stored
     */
    public boolean containsConfig(String name) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("config", new String[]{"name"}, "name = ?",
                new String[]{name}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return found;
    }

    /**
     * Load the stored config
     *
     * @return the app config, its lastUpdate the time of the update that stored it
     * @throws ConfigException if no complete config is stored
     */
    public AppConfigObject loadConfig() throws ConfigException {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("config",
                new String[]{"name", "kiosk", "created", "modified", "updated"},
                null, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                throw new ConfigException("No config stored");
            }
            AppConfigObjectBuilder builder = new AppConfigObjectBuilder()
                    .setName(cursor.getString(0))
                    .setKiosk(cursor.getInt(1) == 1);
            builder.config.created = new Date(cursor.getLong(2));
            builder.markFieldSet("created");
            builder.config.modified = new Date(cursor.getLong(3));
            builder.markFieldSet("modified");
            builder.config.lastUpdate = new Date(cursor.getLong(4));
            builder.markFieldSet("lastUpdate");
            return builder.build();
        } finally {
            cursor.close();
            db.close();
        }
    }
}
