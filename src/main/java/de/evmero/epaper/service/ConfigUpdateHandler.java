package de.evmero.epaper.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.ConfigLoadConfiguration;
import de.evmero.epaper.config.ConfigLoader;
import de.evmero.epaper.config.ConfigParser;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.LoadMode;
import de.evmero.epaper.config.ParsedConfig;
import de.evmero.epaper.config.cache.CoverFetcher;
import de.evmero.epaper.config.database.ConfigDatabase;
import de.evmero.epaper.config.database.EPaperDatabase;
import de.evmero.epaper.config.errors.ConfigParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * {@link android.os.Handler} for updating the configuration
 * on a background thread.
 * <p/>
 * Sends a broadcast message to the {@link ConfigUpdateHandler#broadcastManager} when done.
 * The payload of that message is the boolean extra "hasError" and, on success,
 * the {@link AppConfigObject} in "appConfig" and the ePapers in "ePapers".
 */
public final class ConfigUpdateHandler extends Handler {
    private volatile LocalBroadcastManager broadcastManager;
    private volatile Context context;

    /**
     * Constructor
     * <p/>
     * Calls the super constructor, then remembers the {@link ConfigUpdateHandler#broadcastManager}
     * and {@link ConfigUpdateHandler#context} references.
     *
     * @param looper           The {@link android.os.Handler Handler's} Looper
     * @param broadcastManager A android.support.v4.content.LocalBroadcastManager for broadcasting messages to the receiving UI component.
     * @param context          The calling Context to get permission for reading and writing to the Database.
     */
    public ConfigUpdateHandler(Looper looper, LocalBroadcastManager broadcastManager, Context context) {
        super(looper);
        this.broadcastManager = broadcastManager;
        this.context = context;
    }

    /**
     * Handle a message of the thread queue that should contain a Bundle with
     * the {@link ConfigLoadConfiguration} in "configLoad", telling how
     * to load the configuration.
     * <p>
     * If everything was ok, it shall send the loaded configuration
     * to {@link ConfigUpdateHandler#broadcastManager}.
     * Otherwise it shall send the error flag.
     * <p>
     * At the end, the finally block sends the message in any case.
     *
     * @param message Shall contain information about how the configuration shall be loaded.
     */
    @Override
    public final void handleMessage(Message message) {
        Intent intent = new Intent("ConfigUpdateHandler");
        EPaperDatabase database = new EPaperDatabase(context);
        ConfigDatabase configDatabase = new ConfigDatabase(context);

        Bundle data = message.getData();
        ConfigLoader loader;
        ConfigLoadConfiguration loadConfiguration = data.getParcelable("configLoad");
        loader = new ConfigLoader(loadConfiguration.source, loadConfiguration.loadMode);
        ConfigParser parser = new ConfigParser(loadConfiguration.loadMode);
        try {
            if (loadConfiguration.loadMode == LoadMode.STREAM_MODE) {
                InputStream is = loader.openStream();
                Log.d("ConfigParser", "Set config stream");
                if (parser.loadMode == LoadMode.STRING_MODE) {
                    throw new ConfigParseException("Config load mode does not match constructor");
                }
                parser.configStream = is;
            } else {
                String s = loader.loadString();
                Log.d("ConfigParser", "set config string");
                if (parser.loadMode == LoadMode.STREAM_MODE) {
                    throw new ConfigParseException("Config load mode does not match constructor");
                }
                parser.configString = s;
            }
            ParsedConfig config = parser.parse();
            if (config == null) {
                throw new ConfigParseException("Config could not be parsed");
            }
            // insert new EPapers into db
            for (EPaperObject ePaper : config.ePapers) {
                CoverFetcher cc = new CoverFetcher(ePaper, context.getFilesDir());
                try {
                    cc.download();
                } catch (IOException e) {
                    Log.e("ConfigUpdateHandler", "Error while fetching cover: " + e, e);
                }
                Log.d("ConfigUpdateHandler", String.format("ePaper from XML %s %b", ePaper, database.containsEPaper(ePaper)));
                if (!database.containsEPaper(ePaper)) {
                    SQLiteDatabase db = database.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("ident", ePaper.name);
                    values.put("lang", ePaper.lang);
                    values.put("title", ePaper.title);
                    values.put("subTitle", ePaper.subtitle);
                    values.put("teaser", ePaper.teaser);
                    values.put("numPages", ePaper.numPages);
                    values.put("enablePreviewUnlocked", ePaper.previewUnlocked ? 1 : 0);
                    values.put("issueURL", ePaper.issueUrl.toExternalForm());
                    values.put("coverURL", ePaper.coverUrl.toExternalForm());
                    values.put("zipURL", ePaper.zipUrl.toExternalForm());
                    values.put("publishedAt", ePaper.publishedAt.getTime());
                    values.put("createdAt", ePaper.createdAt.getTime());
                    Date date = ePaper.updatedAt;
                    values.put("updatedAt", date != null ? date.getTime() : null);
                    values.put("archiveSize", ePaper.archiveSize);
                    values.put("unarchiveSize", ePaper.unarchiveSize);
                    values.put("mustPurchase", ePaper.locked ? (Integer) 1 : (Integer) 0);
                    values.put("issueBrokerIdentifier", ePaper.author);
                    values.put("storeProductId", ePaper.publisher);
                    values.put("previewPages", ePaper.sortOrder);
                    db.insert("epaper", null, values);
                }
            }

            AppConfigObject appConfig = config.appConfig;
            if (!configDatabase.containsConfig(appConfig.name)) {
                SQLiteDatabase db = configDatabase.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", appConfig.name);
                values.put("kiosk", appConfig.kiosk ? 1 : 0);
                values.put("created", appConfig.created.getTime());
                values.put("modified", appConfig.modified.getTime());
                values.put("updated", appConfig.lastUpdate.getTime());
                db.insert("config", null, values);
                db.close();
            }

            intent.putExtra("hasError", false);
            intent.putExtra("appConfig", config.appConfig);
            intent.putExtra("ePapers", config.ePapers);

        } catch (ConfigParseException e) {
            Log.e("ConfigUpdateHandler", "Error loading config: " + e, e);
            intent.putExtra("hasError", true);
        } finally {
            // Broadcasting change of the ConfigState. Parent should be registered as a BroadcastReceiver.
            broadcastManager.sendBroadcast(intent);
        }
    }
}
