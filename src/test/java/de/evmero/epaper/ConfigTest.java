/*
 * Checks the config layer. ConfigParser is run on the served config.xml and on edited copies of
 * its text, and ConfigUpdateHandler against a served copy with a broken value. EPaperObject and
 * AppConfigObject go through a Parcel and back, and the look-ups of EPaperDatabase, ConfigDatabase
 * and AppStateDatabase run on rows written directly. Edits use replace and replaceFirst on the raw
 * XML, so these tests depend on the exact text of the served file. A null ParsedConfig is how the
 * parser rejects a config.
 */
package de.evmero.epaper;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import de.fahrradnews.magazin.R;

import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.ConfigLoadConfiguration;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.LoadMode;
import de.evmero.epaper.config.ParsedConfig;
import de.evmero.epaper.config.database.AppStateDatabase;
import de.evmero.epaper.config.database.ConfigDatabase;
import de.evmero.epaper.config.database.EPaperDatabase;
import de.evmero.epaper.config.errors.ConfigException;
import de.evmero.epaper.service.ConfigUpdateHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the start rests on: parsing the config, the update's errors, parcels and the database look-ups.
 */
public class ConfigTest extends AppTestCase {

    /**
     * Returns the text instead of parsed objects, so tests can edit it before parsing.
     */
    private static String served() throws Exception {
        return new String(Files.readAllBytes(new File(CONTENT, "config.xml").toPath()), "UTF-8");
    }

    @Test
    public void parserReadsAppAndEPapersWithPlatformValuesAndDefaults() throws Exception {
        ParsedConfig config = parse(served());

        assertEquals("de.fahrradnews.magazin", config.appConfig.name);
        assertFalse(config.appConfig.kiosk);
        assertEquals(1761987600000L, config.appConfig.created.getTime());
        assertEquals(3, config.ePapers.length);
        EPaperObject free = config.ePapers[0];
        EPaperObject locked = config.ePapers[1];
        assertEquals("2026-01", free.name);
        assertEquals("Februar 2026", locked.subtitle);
        // zipUrl and coverUrl point at the local PublisherServer, so the app's downloads reach the
        // served folders.
        assertEquals("http://localhost:8089/editions/2026-01.zip", free.zipUrl.toExternalForm());
        assertEquals("http://localhost:8089/covers/2026-01.png", free.coverUrl.toExternalForm());
        // MagazineTest's download dialog shows this size: 1258291 / 1024 = 1228.8 KB, which is at
        // least 1024, so one more division gives 1.2 MB.
        assertEquals(1258291, free.archiveSize);
        assertFalse(free.locked);
        // sortOrder comes from the XML, not from the array position: the first ePaper has 6, the
        // second 3.
        assertEquals(6, free.sortOrder);
        assertTrue(locked.locked);
        assertEquals(3, locked.sortOrder);
        // publisher holds the Google product id and author the coupling id; ProductList indexes
        // locked ePapers by these two.
        assertEquals("fahrradnews.2026.02", locked.publisher);
        assertEquals("FN-2026-02", locked.author);
        // 2026-01-28T12:00:00+01:00
        assertEquals(1769598000000L, free.updatedAt.getTime());
    }

    @Test
    public void anEPaperMissingAFieldOrABadValueGivesNoConfig() throws Exception {
        // Each edit changes only the first match: a missing teaser, an unreadable timestamp, month
        // 13 in time_created or an empty page count. Any one of them rejects the whole config
        // instead of dropping one ePaper.
        assertNull(parse(served().replaceFirst("<teaser>[^<]*</teaser>", "")));
        assertNull(parse(served().replaceFirst("2026-01-05T06:00:00Z", "gestern")));
        assertNull(parse(served().replaceFirst("time_created=\"[^\"]*\"", "time_created=\"2025-13-01\"")));
        assertNull(parse(served().replaceFirst("<num-pages>12</num-pages>", "<num-pages></num-pages>")));
    }

    @Test
    public void aConfigWithoutEPapersKioskFlagOrThisPlatformsPreviewValueStillParses() throws Exception {
        // (?s) lets the dot match line breaks, so the whole epapers element is removed; the result
        // has an empty array, not null.
        ParsedConfig noEPapers = parse(served().replaceFirst("(?s)<epapers>.*</epapers>", ""));
        assertEquals("de.fahrradnews.magazin", noEPapers.appConfig.name);
        assertEquals(0, noEPapers.ePapers.length);

        assertFalse(parse(served().replace(" kiosk=\"0\"", "")).appConfig.kiosk);

        // Only the iOS preview value is left, so the Android value falls back to false while all
        // three ePapers still parse.
        ParsedConfig otherPlatform = parse(served().replaceFirst("preview-unlocked platform=\"android\">0", "preview-unlocked platform=\"ios\">1"));
        assertEquals(3, otherPlatform.ePapers.length);
        assertFalse(otherPlatform.ePapers[0].previewUnlocked);
    }

    @Test
    public void anUpdateWhoseConfigGivesNoConfigReportsAnErrorAndStoresNothing() throws Exception {
        // A copy is broken so that CONTENT stays intact for the other tests; serve moves the
        // server to it.
        File root = contentCopy();
        Path config = new File(root, "config.xml").toPath();
        Files.write(config, served().replaceFirst("<num-pages>12</num-pages>", "<num-pages>zwölf</num-pages>").getBytes("UTF-8"));
        serve(root);
        Intent[] result = new Intent[1];
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // The anonymous receiver stores the intent in an array, since captured locals must be
        // effectively final.
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter("ConfigUpdateHandler"));
        // handleMessage is called directly on the test thread; the idle below then delivers the
        // local broadcast queued on the main looper.
        ConfigUpdateHandler handler = new ConfigUpdateHandler(Looper.getMainLooper(), broadcasts, app);
        Message message = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putParcelable("configLoad", new ConfigLoadConfiguration(LoadMode.STRING_MODE, app.getString(R.string.config_xml_url)));
        message.setData(data);

        handler.handleMessage(message);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(result[0].getBooleanExtra("hasError", false));
        // The failed update leaves no stored config under the app name.
        assertFalse(new ConfigDatabase(app).containsConfig("de.fahrradnews.magazin"));
    }

    @Test
    public void ePaperAndAppConfigSurviveAParcel() throws Exception {
        ParsedConfig config = parse(served());
        EPaperObject locked = config.ePapers[2];

        Parcel parcel = Parcel.obtain();
        locked.writeToParcel(parcel, 0);
        config.appConfig.writeToParcel(parcel, 0);
        // Both objects were written into one parcel, so after the rewind they must be read back in
        // the same order.
        parcel.setDataPosition(0);
        EPaperObject ePaper = (EPaperObject) EPaperObject.CREATOR.createFromParcel(parcel);
        AppConfigObject app = (AppConfigObject) AppConfigObject.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // toString serves as a broad comparison; the fields below are checked one by one as well.
        assertEquals(locked.toString(), ePaper.toString());
        assertEquals(locked.displayTitle(), ePaper.displayTitle());
        assertEquals(locked.sortOrder, ePaper.sortOrder);
        assertEquals(locked.publisher, ePaper.publisher);
        assertEquals(locked.issueUrl, ePaper.issueUrl);
        assertEquals(locked.updatedAt, ePaper.updatedAt);
        assertTrue(ePaper.locked);
        assertEquals(config.appConfig.name, app.name);
        assertEquals(config.appConfig.modified, app.modified);
        assertEquals(config.appConfig.lastUpdate, app.lastUpdate);
    }

    @Test
    public void databaseLookUps() throws Exception {
        EPaperObject ePaper = servedEPapers()[0];
        EPaperDatabase ePapers = new EPaperDatabase(app);
        ConfigDatabase configs = new ConfigDatabase(app);
        assertFalse(ePapers.containsEPaper(ePaper));
        assertFalse(configs.containsConfig("de.fahrradnews.magazin"));
        // SUM over an empty table gives SQL NULL, which getStartCount must report as 0.
        assertEquals(0, AppStateDatabase.getStartCount(new AppStateDatabase(app).getReadableDatabase()
                .rawQuery("SELECT SUM(startcount) FROM appstate", null)));
        try {
            // With no config row, loadConfig throws ConfigException rather than returning null.
            configs.loadConfig();
            fail("no config stored");
        } catch (ConfigException expected) {
            assertNotNull(expected.getMessage());
        }

        // Rows are inserted by raw column names, apart from the app's update code; containsEPaper
        // finds an ePaper by its name in the ident column.
        ContentValues row = new ContentValues();
        row.put("ident", ePaper.name);
        ePapers.getWritableDatabase().insert("epaper", null, row);
        row = new ContentValues();
        row.put("name", "de.fahrradnews.magazin");
        row.put("kiosk", 1);
        row.put("created", 1L);
        row.put("modified", 2L);
        row.put("updated", 3L);
        // kiosk 1 must load as true and the updated column as lastUpdate, here 3 ms since the
        // epoch.
        configs.getWritableDatabase().insert("config", null, row);

        assertTrue(ePapers.containsEPaper(ePaper));
        assertFalse(ePapers.containsEPaper(servedEPapers()[1]));
        AppConfigObject stored = configs.loadConfig();
        assertTrue(stored.kiosk);
        assertEquals(3L, stored.lastUpdate.getTime());
    }
}
