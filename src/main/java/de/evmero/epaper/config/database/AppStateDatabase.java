package de.evmero.epaper.config.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds how often each app version was started.
 */
public final class AppStateDatabase extends SQLiteOpenHelper {

    private static final String[] COLUMNS = {"versionname", "versioncode", "startcount"};

    public AppStateDatabase(Context context) {
        super(context, "appstate.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE appstate (versionname TEXT, versioncode INTEGER, startcount INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Read the summed start count of a SUM(startcount) query
     *
     * @param cursor the query's result
     * @return the start count, 0 when no row was counted
     */
    public static int getStartCount(Cursor cursor) {
        if (!cursor.moveToFirst() || cursor.isNull(0)) {
            return 0;
        }
        return cursor.getInt(0);
    }

    /**
     * @return the columns of the appstate table
     */
    public static String[] getColumns() {
        return COLUMNS.clone();
    }
}
