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

import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.EPaperBuilder;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.database.ConfigDatabase;
import de.evmero.epaper.config.database.EPaperDatabase;
import de.evmero.epaper.config.errors.ConfigException;
import de.evmero.epaper.config.errors.IncompleteConfigException;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link android.os.Handler} for retrieving the configuration as an array of {@link de.evmero.epaper.config.EPaperObject ePapers}
 * on a background thread.
 * <p/>
 * Sends a broadcast message to the {@link ConfigRetrieverHandler#broadcastManager} when done.
 * The payload of that message is an array of {@link EPaperObject ePapers} in the extra "epapers"
 * and the {@link AppConfigObject} in the extra "appConfig".
 */
public final class ConfigRetrieverHandler extends Handler {
    private volatile LocalBroadcastManager broadcastManager;
    private volatile Context context;

    /**
     * Constructor
     * <p/>
     * Calls the super constructor, then remembers the {@link #broadcastManager} and {@link #context} references.
     *
     * @param looper           The {@link android.os.Handler}'s Looper
     * @param broadcastManager A android.support.v4.content.LocalBroadcastManager for broadcasting messages to the receiving UI component.
     * @param context          The calling Context to get permission for reading and writing to the Database.
     */
    public ConfigRetrieverHandler(Looper looper, LocalBroadcastManager broadcastManager, Context context) {
        super(looper);
        this.broadcastManager = broadcastManager;
        this.context = context;
    }

    /**
     * Reads the app configuration and all {@link de.evmero.epaper.config.EPaperObject ePapers}
     * from the local databases and broadcasts them.
     * <p>
     * Nothing is broadcast if loading fails.
     *
     * @param message The message to handle. Its content is ignored.
     */
    @Override
    public final void handleMessage(Message message) {
        ConfigDatabase configDatabase = new ConfigDatabase(context);
        EPaperDatabase database = new EPaperDatabase(context);
        try {
            AppConfigObject appConfig = configDatabase.loadConfig();

            SQLiteDatabase db = database.getReadableDatabase();
            Cursor cursor = db.query(
                    "epaper",
                    new String[]{"ident", "lang", "title", "subTitle", "teaser", "numPages",
                            "enablePreviewUnlocked", "issueURL", "coverURL", "zipURL", "publishedAt", "createdAt",
                            "updatedAt", "archiveSize", "unarchiveSize", "mustPurchase", "issueBrokerIdentifier",
                            "storeProductId", "previewPages"},
                    null, null, null, null, null
            );

            List<EPaperObject> eps = new LinkedList<EPaperObject>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final EPaperBuilder epb = EPaperObject.builder();
                epb.setIdent(cursor.getString(0));
                epb.setLang(cursor.getString(1));
                epb.setTitle(cursor.getString(2));
                epb.setSubtitle(cursor.getString(3));
                epb.setTeaser(cursor.getString(4));
                epb.setNumPages(cursor.getInt(5));
                boolean enablePreviewUnlocked = (cursor.getInt(6) == 1);
                epb.setPreviewUnlocked(enablePreviewUnlocked);
                epb.setIssueUrl(cursor.getString(7));
                epb.setCoverUrl(cursor.getString(8));
                epb.setZipUrl(cursor.getString(9));

                // the dates are set directly on the ePaper being built, then marked as set
                long publishedAt = cursor.getLong(10);
                epb.epaper.publishedAt = new Date(publishedAt);
                epb.markConfigured("publishedAt");
                long createdAt = cursor.getLong(11);
                epb.epaper.createdAt = new Date(createdAt);
                epb.markConfigured("createdAt");
                long updatedAt = cursor.getLong(12);
                // an ePaper stored without that date keeps none
                epb.epaper.updatedAt = cursor.isNull(12) ? null : new Date(updatedAt);
                epb.markConfigured("updatedAt");

                epb.setArchiveSize(cursor.getInt(13));
                epb.setUnarchiveSize(cursor.getInt(14));

                boolean mustPurchase = (cursor.getInt(15) == 1);
                epb.setMustPurchase(mustPurchase);
                epb.setIssueBrokerIdentifier(cursor.getString(16));
                epb.setStoreProductId(cursor.getString(17));
                epb.setPreviewPages(cursor.getInt(18));

                eps.add(epb.build());
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            EPaperObject[] epapers = eps.toArray(new EPaperObject[eps.size()]);

            // Broadcasting change of the ConfigState. Parent should be registered as a BroadcastReceiver.
            Intent action = new Intent("ConfigRetrieverHandler");
            action.putExtra("epapers", epapers);
            action.putExtra("appConfig", appConfig);
            broadcastManager.sendBroadcast(action);
        } catch (ConfigException e) {
            Log.e("ConfigRetrieverHandler", "Could not load app configuration: " + e, e);
        } catch (MalformedURLException e) {
            Log.e("ConfigRetrieverHandler", "Could retrieve ePaper object: " + e, e);
        } catch (IncompleteConfigException e) {
            Log.e("ConfigRetrieverHandler", "Could retrieve ePaper object: " + e, e);
        }
    }
}
