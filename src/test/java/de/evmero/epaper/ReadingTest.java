/*
 * Drives the reading screens, the download service and the web page screen under Robolectric,
 * against content that the test base's local server serves. It also checks the offline mime-type
 * and size helpers directly. Activities and the service are built from intents passed through
 * parceled(). Work that DownloadService finishes later, such as files, notifications and stopping
 * itself, is awaited with waitFor instead of asserted at once. The finished file is the one
 * download(ePaper) names, and a sibling "<issue>.epd" file stands for a download still under way.
 */
package de.evmero.epaper;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.service.DownloadService;
import de.evmero.epaper.util.SizeFormatter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading online and offline, downloading, deleting and web pages.
 */
public class ReadingTest extends AppTestCase {

    /**
     * The shadow of this manager keeps every posted notification, and the download tests read them
     * back from it.
     */
    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void readOnlineLoadsTheIssueAgainWhenRecreatedAndClosesOffline() throws Exception {
        // The same intent is used again below for the offline attempt, so both activities get the
        // same ePaper.
        Intent intent = parceled(new Intent(app, ReadOnlineActivity.class).putExtra("ePaper", servedEPapers()[0]));
        ActivityController<ReadOnlineActivity> controller = Robolectric.buildActivity(ReadOnlineActivity.class, intent).setup();
        // Runs twice: first on the freshly set-up activity, then on the instance recreate() built,
        // which must load the issue and set its title again by itself.
        for (int i = 0; i < 2; i++) {
            ReadOnlineActivity online = controller.get();
            WebView web = (WebView) online.findViewById(R.id.read_online_web_view);

            // getLastLoadedUrl gives the URL of the WebView's most recent loadUrl call.
            assertEquals("http://localhost:8089/online/2026-01/index.html", shadowOf(web).getLastLoadedUrl());
            assertEquals("Fahrradnews - Januar 2026", online.getActionBar().getTitle());
            assertFalse(online.isFinishing());
            // as on a rotation
            controller.recreate();
        }

        // A fresh activity is built after going offline, because it must finish during setup and
        // give the no-connection toast.
        setOnline(false);
        ReadOnlineActivity offline = Robolectric.buildActivity(ReadOnlineActivity.class, intent).setup().get();
        assertTrue(offline.isFinishing());
        assertEquals(app.getString(R.string.no_internet_connection_read_online), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmedDownloadFetchesTheEditionWithNotifications() throws Exception {
        EPaperObject ePaper = servedEPapers()[0];
        cacheCover(ePaper);
        MagazineActivity magazine = magazine(0, ePaper).get();
        coverActions(magazine);
        choose("Herunterladen");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The billing bind is listed among the started services too
        Intent[] start = new Intent[1];
        // Each getNextStartedService call removes the intent it returns. Intents without a
        // component, such as the billing bind, are passed over until the service intent turns up.
        waitFor(() -> (start[0] = shadowOf(app).getNextStartedService()) != null && start[0].getComponent() != null);

        assertEquals(DownloadService.class.getName(), start[0].getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds it from the
        // captured intent and delivers one start command.
        Robolectric.buildService(DownloadService.class, parceled(start[0])).create().startCommand(0, 1);
        File ep = download(ePaper);
        waitFor(ep::exists);

        // Once the finished file is in place, no in-progress .epd file may remain beside it.
        assertFalse(new File(ep.getParentFile(), "2026-01.epd").exists());
        // ZipFile only opens an archive whose central directory at the end is intact, so a
        // truncated download would fail here.
        try (ZipFile zip = new ZipFile(ep)) {
            assertNotNull(zip.getEntry("2026-01/index.html"));
        }
        // The ready notification may be posted after the file appears, so its text is also
        // awaited. get(0) reads the first notification the manager holds.
        waitFor(() -> "Fahrradnews - Januar 2026 ist bereit zum Lesen".equals(
                shadowOf(notifications()).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.ic_stat_read, shadowOf(notifications()).getAllNotifications().get(0).getSmallIcon().getResId());
    }

    @Test
    public void aDownloadUnderWayIsNotStartedAgain() throws Exception {
        EPaperObject ePaper = servedEPapers()[0];
        cacheCover(ePaper);
        // A one-byte .epd file stands for a download of this issue that is already under way.
        File partial = new File(download(ePaper).getParentFile(), "2026-01.epd");
        assertTrue(partial.getParentFile().mkdirs());
        Files.write(partial.toPath(), new byte[]{1});
        Intent intent = new Intent(app, DownloadService.class).putExtra("ePaper", ePaper).putExtra("position", 0);

        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, parceled(intent))
                .create().startCommand(0, 7);
        // The service must stop itself without fetching. The finished file stays absent, the
        // partial file keeps its single byte and nothing is notified.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        assertFalse(download(ePaper).exists());
        assertEquals(1, partial.length());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void aDroppedDownloadLeavesNoPartialFileAndTheServiceStopsAfterTheLastDownload() throws Exception {
        // The dropping server gets this latch. While the latch is at one, the second issue's
        // download stays under way, shown by its partial file.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer dropping = dropping(release);
        EPaperObject[] ePapers = servedEPapers();
        EPaperObject dropped = ePapers[1];
        // Only this issue is sent to the dropping server's port; the first one still comes from
        // the regular content server.
        dropped.zipUrl = new URL("http://localhost:" + dropping.getAddress().getPort() + "/editions/2026-02.zip");
        File partial = new File(download(dropped).getParentFile(), "2026-02.epd");
        cacheCover(ePapers[0]);
        cacheCover(dropped);
        // Built once without an intent, so both start commands (startId 1, then 2) reach the same
        // service instance.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        try {
            service.withIntent(parceled(new Intent(app, DownloadService.class).putExtra("ePaper", dropped).putExtra("position", 1)))
                    .startCommand(0, 1);
            waitFor(partial::exists);
            service.withIntent(parceled(new Intent(app, DownloadService.class).putExtra("ePaper", ePapers[0]).putExtra("position", 0)))
                    .startCommand(0, 2);
            waitFor(download(ePapers[0])::exists);
            // After a short pause the service must still run: the first download finishing must
            // not stop it while the second is open.
            Thread.sleep(200);
            assertFalse(shadowOf(service.get()).isStoppedBySelf());

            release.countDown();
            // Once the held connection is released, the last pending download ends and the service
            // stops itself. Neither a partial nor a final file of that issue may be left.
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            assertFalse(partial.exists());
            assertFalse(download(dropped).exists());
        } finally {
            // Counted down again in case an assertion failed first. countDown on a latch already
            // at zero does nothing.
            release.countDown();
            dropping.stop(0);
        }
    }

    @Test
    public void readOfflineServesTheEditionsFilesFromTheZip() throws Exception {
        EPaperObject ePaper = servedEPapers()[0];
        File ep = download(ePaper);
        assertTrue(ep.getParentFile().mkdirs());
        // The edition zip is copied straight into the download path, so the offline screen finds
        // the issue without the service running.
        try (InputStream in = new URL("http://localhost:8089/editions/2026-01.zip").openStream()) {
            Files.copy(in, ep.toPath());
        }
        Intent intent = parceled(new Intent(app, ReadOfflineActivity.class).putExtra("ePaper", ePaper));
        ReadOfflineActivity offline = Robolectric.buildActivity(ReadOfflineActivity.class, intent).setup().get();
        WebView web = (WebView) offline.findViewById(R.id.read_offline_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertEquals("epaper://2026-01/index.html", shadowOf(web).getLastLoadedUrl());
        // The fragment is ignored when the zip entry is looked up. The answer carries the same
        // bytes as the source file in the content folder.
        WebResourceResponse page = client.shouldInterceptRequest(web, "epaper://2026-01/index.html#/page/2");
        assertEquals("text/html", page.getMimeType());
        assertArrayEquals(Files.readAllBytes(new File(CONTENT, "editions/2026-01/index.html").toPath()),
                page.getData().readAllBytes());
        // A query string is ignored the same way when the mime type is chosen.
        assertEquals("text/css", client.shouldInterceptRequest(web, "epaper://2026-01/style.css?v=2").getMimeType());
        // A name with no zip entry gives null, which leaves the request to the WebView itself.
        assertNull(client.shouldInterceptRequest(web, "epaper://2026-01/missing.html"));
    }

    @Test
    public void mimeTypesGoByTheFileNamesEnding() {
        // Only the lower-case endings html, htm, js and css are recognised. Anything else,
        // including an upper-case ending, falls back to text/plain.
        assertEquals("text/html", ReadOfflineActivity.getMimeType("2026-01/index.html"));
        assertEquals("text/html", ReadOfflineActivity.getMimeType("page.htm"));
        assertEquals("text/javascript", ReadOfflineActivity.getMimeType("app.js"));
        assertEquals("text/css", ReadOfflineActivity.getMimeType("style.css"));
        assertEquals("text/plain", ReadOfflineActivity.getMimeType("cover.png"));
        assertEquals("text/plain", ReadOfflineActivity.getMimeType("INDEX.HTML"));
    }

    @Test
    public void sizesAreShownInTheLargestUnit() {
        // Worked values: 512 stays under 1024, so it is shown in bytes. 1536 / 1024 gives 1.5 KB.
        // 1258291 / 1048576 is about 1.2000 MB. Integer.MAX_VALUE (2147483647) / 1024³ is about
        // 1.99999, which one decimal rounds to 2.0 GB.
        assertEquals("512 B", SizeFormatter.formatSize(512));
        assertEquals("1.5 KB", SizeFormatter.formatSize(1536));
        assertEquals("1.2 MB", SizeFormatter.formatSize(1258291));
        assertEquals("2.0 GB", SizeFormatter.formatSize(Integer.MAX_VALUE));
    }

    @Test
    public void confirmedDeleteRemovesTheDownload() throws Exception {
        EPaperObject ePaper = servedEPapers()[0];
        File ep = download(ePaper);
        assertTrue(ep.getParentFile().mkdirs());
        // A one-byte file stands for an issue that has been downloaded.
        Files.write(ep.toPath(), new byte[]{1});
        MagazineActivity magazine = magazine(0, ePaper).get();

        coverActions(magazine);
        choose("Löschen");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("„Fahrradnews - Januar 2026“ vom Gerät löschen?", shadowOf(confirm).getMessage().toString());
        // Declining must leave the file in place.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(ep.exists());

        coverActions(magazine);
        choose("Löschen");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion may finish after the click, so the test waits for the file to vanish.
        waitFor(() -> !ep.exists());
    }

    @Test
    public void webPageShowsItsUrlAndBackWalksItsHistory() throws Exception {
        String url = "http://localhost:8089/online/2026-01/index.html";
        Intent intent = new Intent(app, WebActivity.class).putExtra("title", "Impressum").putExtra("url", url);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);

        // The title extra becomes the activity title, and the url extra is loaded as given.
        assertEquals("Impressum", page.getTitle());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With a history, the back key is consumed and goBack is called once.
        shadowOf(web).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Without a history, goBack must not be called again; the key's return value is left
        // unchecked here.
        shadowOf(web).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
