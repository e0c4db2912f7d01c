/*
 * Drives MagazineActivity, KioskActivity and MagazineDetailActivity with the served ePapers, built
 * from intents through AppTestCase's helpers. Cover dialogs are read and chosen with coverActions
 * and choose, and the screen an action starts is read from the activity shadow's next started
 * intent. An ePaper counts as downloaded once a one-byte file exists at download(ePaper), which
 * switches the offered actions. recreate checks that an open dialog reappears after the activity
 * is rebuilt.
 */
package de.evmero.epaper;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The magazine pager, the kiosk rack, the detail view and the account menu.
 */
public class MagazineTest extends AppTestCase {

    @Test
    public void pagerHasAPagePerEPaperAndTitlesTheSelectedOne() throws Exception {
        // Position 1 must select the second page, and the action bar shows that ePaper's title and
        // subtitle.
        MagazineActivity activity = magazine(1, servedEPapers()).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.magazine_pager);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Fahrradnews", pager.getAdapter().getPageTitle(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Fahrradnews - Februar 2026", activity.getActionBar().getTitle());
        pager.setCurrentItem(2);
        assertEquals("Fahrradnews - März 2026", activity.getActionBar().getTitle());

        // With no ePapers the pager adapter is empty.
        ViewPager empty = (ViewPager) magazine(0).get().findViewById(R.id.magazine_pager);
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    public void coverTapOffersWhatTheEPapersStateAllows() throws Exception {
        EPaperObject[] ePapers = servedEPapers();
        assertEquals(Arrays.asList("Online lesen", "Herunterladen"), coverActions(magazine(0, ePapers[0]).get()));
        assertEquals(Arrays.asList("Vorschau", "Kaufen"), coverActions(magazine(0, ePapers[1]).get()));

        File download = download(ePapers[0]);
        // mkdirs returns false when the folder already exists, so this assertion needs the fresh
        // download folder of a new test.
        assertTrue(download.getParentFile().mkdirs());
        Files.write(download.toPath(), new byte[]{1});
        // Only the file's presence changes the actions to offline reading and deleting; its
        // content is one byte.
        assertEquals(Arrays.asList("Offline lesen", "Löschen"), coverActions(magazine(0, ePapers[0]).get()));
    }

    @Test
    public void eachActionLeadsToItsScreenOrDialog() throws Exception {
        EPaperObject[] ePapers = servedEPapers();
        MagazineActivity free = magazine(0, ePapers[0]).get();
        coverActions(free);
        choose("Online lesen");
        Intent online = shadowOf(free).getNextStartedActivity();
        assertEquals(ReadOnlineActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("2026-01", ((EPaperObject) online.getParcelableExtra("ePaper")).name);

        coverActions(free);
        choose("Herunterladen");
        AlertDialog size = (AlertDialog) ShadowDialog.getLatestDialog();
        // The size text comes from archiveSize 1258291, formatted as 1.2 MB.
        assertEquals("Die Ausgabe ist 1.2 MB groß. Jetzt herunterladen?", shadowOf(size).getMessage().toString());

        MagazineActivity locked = magazine(0, ePapers[1]).get();
        coverActions(locked);
        choose("Vorschau");
        Intent preview = shadowOf(locked).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("2026-02", ((EPaperObject) preview.getParcelableExtra("epaper")).name);

        // createDirectories, unlike mkdirs, accepts a folder that already exists.
        Files.createDirectories(download(ePapers[0]).getParentFile().toPath());
        Files.write(download(ePapers[0]).toPath(), new byte[]{1});
        free = magazine(0, ePapers[0]).get();
        coverActions(free);
        choose("Offline lesen");
        Intent offline = shadowOf(free).getNextStartedActivity();
        assertEquals(ReadOfflineActivity.class.getName(), offline.getComponent().getClassName());
    }

    @Test
    public void theDialogsComeBackWhenTheActivityIsRecreated() throws Exception {
        EPaperObject ePaper = servedEPapers()[0];
        ActivityController<MagazineActivity> controller = magazine(0, ePaper);
        coverActions(controller.get());
        // as on a rotation
        controller.recreate();
        // The dialog comes from the recreated activity, so the test waits until it is shown before
        // reading it.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        choose("Herunterladen");

        controller.recreate();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        AlertDialog size = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Die Ausgabe ist 1.2 MB groß. Jetzt herunterladen?", shadowOf(size).getMessage().toString());
        // The negative button declines the download, so no file exists before the test writes its
        // own and the mkdirs below can succeed.
        size.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertTrue(download(ePaper).getParentFile().mkdirs());
        Files.write(download(ePaper).toPath(), new byte[]{1});
        coverActions(controller.get());
        choose("Löschen");
        controller.recreate();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("„Fahrradnews - Januar 2026“ vom Gerät löschen?", shadowOf(confirm).getMessage().toString());
    }

    @Test
    public void rackShowsAThumbnailPerEPaperAndATapOpensThePagerThere() throws Exception {
        EPaperObject[] ePapers = servedEPapers();
        for (EPaperObject ePaper : ePapers) {
            // Cached covers let the rack draw its thumbnails without downloading.
            cacheCover(ePaper);
        }
        Intent intent = new Intent(app, KioskActivity.class).putExtra("ePapers", ePapers).putExtra("appConfig", (Parcelable) null);
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class, parceled(intent)).setup().get();
        GridView grid = (GridView) kiosk.findViewById(R.id.kiosk_grid);

        assertEquals(3, grid.getAdapter().getCount());
        // Waits until all three cells are laid out and the third shows a BitmapDrawable.
        waitFor(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() instanceof BitmapDrawable);
        // The thumbnail is written under kiosk_thumbs in the cache dir as "c_" plus the ePaper
        // name plus ".png".
        assertTrue(new File(app.getCacheDir(), "kiosk_thumbs/c_2026-03.png").exists());

        // Tapping the third cell must open the pager at position 2 with all three ePapers.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        Intent opened = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(MagazineActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("position", -1));
        assertEquals(3, opened.getParcelableArrayExtra("ePapers").length);
    }

    @Test
    public void detailViewShowsTheCover() throws Exception {
        EPaperObject ePaper = servedEPapers()[2];
        cacheCover(ePaper);
        Intent intent = new Intent(app, MagazineDetailActivity.class).putExtra("ePaper", ePaper);
        MagazineDetailActivity detail = Robolectric.buildActivity(MagazineDetailActivity.class, parceled(intent)).setup().get();
        ImageView cover = (ImageView) detail.findViewById(R.id.magazine_detail_cover);

        waitFor(() -> cover.getDrawable() != null);
        // The drawable must hold a bitmap 60 pixels wide.
        assertEquals(60, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void accountItemStartsTheAuthenticatorsScreen() throws Exception {
        // Registers an authenticator for the app's account type, so the account item has a screen
        // to start.
        shadowOf(AccountManager.get(app)).addAuthenticator(app.getString(R.string.account_type));
        EPaperObject[] ePapers = servedEPapers();
        MagazineActivity magazine = magazine(0, ePapers).get();
        // This kiosk intent has no appConfig extra, unlike the rack test.
        Intent intent = new Intent(app, KioskActivity.class).putExtra("ePapers", ePapers);
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class, parceled(intent)).setup().get();

        for (android.app.Activity activity : new android.app.Activity[]{magazine, kiosk}) {
            // The same menu item is tried on both screens; clickMenuItem returns true when the
            // item was handled.
            assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_account));
            waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // The request code is 1002, which GoogleStoreConnector.handleResult refuses as a
            // purchase result in BillingTest.
            assertEquals(1002, started.requestCode);
            assertNotNull(started.intent);
        }
    }
}
