/*
 * Launches StartActivity through the test base and checks which screen it opens, and with which
 * ePapers. The outcome depends on the served config, on the copy cached by earlier launches, and
 * on whether the device is online. The first launch stores the config, the ePapers and their
 * covers. A later launch reads the server again only when the server's config is newer. Further
 * tests cover a cover download that is cut off, the offline dialog, and the start counter kept in
 * the app-state database.
 */
package de.evmero.epaper;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.cache.CoverFetcher;
import de.evmero.epaper.config.database.AppStateDatabase;
import de.evmero.epaper.config.database.ConfigDatabase;
import de.evmero.epaper.config.database.EPaperDatabase;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The start: config from the server or the cache, the launch, the start counter.
 */
public class StartTest extends AppTestCase {

    /**
     * Casts the i-th Parcelable that the opened screen received back to EPaperObject and gives its
     * display title.
     */
    private static String title(Intent opened, int i) {
        return ((EPaperObject) opened.getParcelableArrayExtra("ePapers")[i]).displayTitle();
    }

    @Test
    public void firstStartStoresTheServedConfigAndOpensTheMagazine() throws Exception {
        Intent opened = launch();

        assertEquals(MagazineActivity.class.getName(), opened.getComponent().getClassName());
        // The magazine opens at the first issue.
        assertEquals(0, opened.getIntExtra("position", -1));
        Parcelable[] ePapers = opened.getParcelableArrayExtra("ePapers");
        assertEquals(3, ePapers.length);
        assertEquals("Fahrradnews - Februar 2026", title(opened, 1));
        assertTrue(new ConfigDatabase(app).containsConfig("de.fahrradnews.magazin"));
        for (Parcelable p : ePapers) {
            assertTrue(new EPaperDatabase(app).containsEPaper((EPaperObject) p));
            // Each cover must be cached with content; a zero-length file would fail this check.
            assertTrue(new CoverFetcher((EPaperObject) p, app.getFilesDir()).getCacheFile().length() > 0);
        }
    }

    @Test
    public void kioskConfigOpensTheRack() throws Exception {
        File root = contentCopy();
        Path config = new File(root, "config.xml").toPath();
        // Setting the kiosk flag from 0 to 1 in the copied config makes the start open the kiosk
        // rack instead of the magazine.
        Files.write(config, new String(Files.readAllBytes(config), "UTF-8").replace("kiosk=\"0\"", "kiosk=\"1\"").getBytes("UTF-8"));
        serve(root);

        Intent opened = launch();

        assertEquals(KioskActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getParcelableArrayExtra("ePapers").length);
    }

    @Test
    public void laterStartUsesTheCacheUnlessTheServerIsNewer() throws Exception {
        File root = contentCopy();
        serve(root);
        // This first launch caches the served config. The title is changed on the server
        // afterwards, so the title the next launch shows tells whether it read the server or the
        // cache.
        launch();
        File config = new File(root, "config.xml");
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), "UTF-8")
                .replace("Januar 2026", "Januar 2026 neu").getBytes("UTF-8"));

        // An hour before now, the server copy is not newer, so the cached old title stays.
        config.setLastModified(System.currentTimeMillis() - 3600_000L);
        assertEquals("Fahrradnews - Januar 2026", title(launch(), 0));

        // An hour ahead, the server copy counts as newer, so the changed title is read.
        config.setLastModified(System.currentTimeMillis() + 3600_000L);
        assertEquals("Fahrradnews - Januar 2026 neu", title(launch(), 0));
    }

    @Test
    public void aCoverCutOffIsNotKeptAsCached() throws Exception {
        // A latch already at zero lets the dropping server cut the cover download without waiting.
        // The fetch must throw IOException and leave no cache file, so a cut-off image is never
        // taken for a cached cover.
        HttpServer dropping = dropping(new CountDownLatch(0));
        EPaperObject ePaper = servedEPapers()[0];
        ePaper.coverUrl = new URL("http://localhost:" + dropping.getAddress().getPort() + "/covers/2026-01.png");
        CoverFetcher covers = new CoverFetcher(ePaper, app.getFilesDir());
        try {
            covers.download();
            fail("the connection dropped");
        } catch (IOException expected) {
            assertFalse(covers.getCacheFile().exists());
        } finally {
            dropping.stop(0);
        }
    }

    @Test
    public void offlineWithACacheOpensItWithAToast() throws Exception {
        launch();
        setOnline(false);

        // With a cached config, an offline start still opens the magazine with all cached issues
        // and reports the failed update in a toast.
        Intent opened = launch();

        assertEquals(MagazineActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Fahrradnews - März 2026", title(opened, 2));
        assertEquals(app.getString(R.string.startup_could_not_update_config), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineWithoutACacheShowsTheDialogThatCloses() throws Exception {
        setOnline(false);
        StartActivity activity = start().get();
        // The dialog appears only after the fetch fails, so the test waits for it. The activity
        // stays open until the button is pressed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void eachDestroyCountsAStartAndTheFirstClearsCachedImages() throws Exception {
        setOnline(false);
        // An image in the kiosk thumbnail cache before the first counted start must be removed.
        // One written after that start must survive the second.
        File thumbs = new File(app.getCacheDir(), "kiosk_thumbs");
        assertTrue(thumbs.mkdirs());
        File old = new File(thumbs, "c_2026-01.png");
        Files.write(old.toPath(), new byte[]{1});

        // The start is counted when the activity is destroyed and may be stored later, so the test
        // waits on the count.
        start().pause().stop().destroy();
        waitFor(() -> startCount() == 1);
        assertFalse(old.exists());

        File kept = new File(thumbs, "c_2026-02.png");
        Files.write(kept.toPath(), new byte[]{1});
        start().pause().stop().destroy();
        waitFor(() -> startCount() == 2);
        assertTrue(kept.exists());
    }

    private int startCount() {
        SQLiteDatabase db = new AppStateDatabase(app).getReadableDatabase();
        // Sums the startcount column of the app-state rows for this version name, and
        // getStartCount reads the total from the cursor.
        return AppStateDatabase.getStartCount(db.rawQuery(
                "SELECT SUM(startcount) FROM appstate WHERE versionname = ?", new String[]{"0.7.6"}));
    }
}
