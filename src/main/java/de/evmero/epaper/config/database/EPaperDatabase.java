package de.evmero.epaper.config.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.evmero.epaper.config.EPaperObject;

/**
 * Holds the ePapers of the config updates.
 */
public final class EPaperDatabase extends SQLiteOpenHelper {

    public EPaperDatabase(Context context) {
        super(context, "epaper.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE epaper (ident TEXT, lang TEXT, title TEXT, subTitle TEXT, teaser TEXT,"
                + " numPages INTEGER, enablePreviewUnlocked INTEGER, issueURL TEXT, coverURL TEXT, zipURL TEXT,"
                + " publishedAt INTEGER, createdAt INTEGER, updatedAt INTEGER, archiveSize INTEGER,"
                + " unarchiveSize INTEGER, mustPurchase INTEGER, issueBrokerIdentifier TEXT,"
                + " storeProductId TEXT, previewPages INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Check for a stored ePaper
     *
     * @param ePaper the ePaper, looked up by its ident
     * @return true if an ePaper with that ident is stored
     */
    public boolean containsEPaper(EPaperObject ePaper) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("epaper", new String[]{"ident"}, "ident = ?",
                new String[]{ePaper.name}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return found;
    }
}
