/*
 * Sets up each Robolectric test with the application, a BillingServiceStandIn bound to it and a
 * PublisherServer serving the content folder; startHost and stopHost bracket every test. Helpers
 * build StartActivity or MagazineActivity from intents and drive the main looper until a condition
 * holds. Other helpers read or pick the entries of the latest AlertDialog's list. Every
 * StartActivity built through start() is recorded in started, so stopHost can destroy the ones a
 * test left alive. serve swaps the running server so a test can switch content, and parse and
 * servedEPapers read the served config.xml with the app's own ConfigParser.
 */
package de.evmero.epaper;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import de.fahrradnews.magazin.R;

import de.evmero.epaper.config.ConfigParser;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.LoadMode;
import de.evmero.epaper.config.ParsedConfig;
import de.evmero.epaper.config.cache.CoverFetcher;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.BillingServiceStandIn;
import stubs.PublisherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the publisher stub and the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * A path relative to the working directory the tests run in; servedEPapers reads config.xml
     * from it and cacheCover reads covers/<name>.png.
     */
    static final File CONTENT = new File("stubs/content");

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; contentCopy puts its
     * editable copy here.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    Application app;
    BillingServiceStandIn store;
    private PublisherServer server;
    /**
     * Filled by start(), including controllers that launch() destroys itself, so stopHost must
     * check each one's state.
     */
    private final List<ActivityController<StartActivity>> started = new ArrayList<>();

    @Before
    public void startHost() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The store is bound before serve and before any test builds an activity.
        store = BillingServiceStandIn.bind(app);
        serve(CONTENT);
    }

    /** Destroy the start screens left open, so their receivers go */
    @After
    public void stopHost() {
        // Skips controllers already destroyed by launch() or by a test, so each activity is
        // paused, stopped and destroyed at most once.
        for (ActivityController<StartActivity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Never null here, because startHost always ran serve, and a test's own serve call
        // replaces this reference.
        server.stop();
    }

    /** Serve another content folder */
    final void serve(File root) throws IOException {
        // The old server is stopped first because the new one binds the same PublisherServer.PORT.
        if (server != null) {
            server.stop();
        }
        server = new PublisherServer(root, PublisherServer.PORT).start();
    }

    /** A server that sends a part of what it announces and, once released, drops the connection */
    static HttpServer dropping(CountDownLatch release) throws IOException {
        // Port 0 lets the system choose a free port, which the test reads from getAddress(); a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The announced length is 100000 bytes but only 4096 are written, so a client reading
            // the whole body stalls after the first chunk until release is counted down.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            try {
                // The handler thread holds the exchange open here until the test calls countDown
                // on the latch.
                release.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the handler still fails below, so the connection
                // is dropped either way.
                Thread.currentThread().interrupt();
            }
            // a handler that fails makes the server close the connection
            throw new IOException("dropped");
        });
        server.start();
        return server;
    }

    /** A copy of the publisher's content that a test may change */
    final File contentCopy() throws IOException {
        // newFolder fails if "content" already exists, so contentCopy works once per test.
        Path target = temp.newFolder("content").toPath();
        try (Stream<Path> files = Files.walk(CONTENT.toPath())) {
            // Files.walk returns each directory before its entries, so folders exist before files
            // are copied in. The first entry is CONTENT itself, whose relative path is empty, so
            // target gets createDirectories, which accepts an existing folder.
            for (Path source : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(CONTENT.toPath().relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(source, copy);
                }
            }
        }
        return target.toFile();
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds with a 25 ms pause give roughly 10 seconds, plus the time spent idling and
        // checking, before the assertion fails.
        for (int i = 0; i < 400; i++) {
            // Runs the tasks queued on the main looper so far, including ones posted by background
            // threads since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("Condition not met in time");
    }

    final void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online makes a connected Wi-Fi NetworkInfo the active network; offline sets null, so
        // getActiveNetworkInfo reports no network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** StartActivity as the launcher starts it */
    final ActivityController<StartActivity> start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, StartActivity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // when start() returns.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        started.add(controller);
        return controller;
    }

    /** Start the app and wait for the screen it opens */
    final Intent launch() throws Exception {
        ActivityController<StartActivity> controller = start();
        // A one-element array lets the lambda hand the found intent out, since captured locals
        // must be effectively final.
        final Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the condition keeps the first
        // non-null result instead of asking twice.
        waitFor(() -> (opened[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        // Destroyed here so that stopHost's isDestroyed check skips this controller.
        controller.pause().stop().destroy();
        return opened[0];
    }

    /** The ePapers of the served config, read by the app's parser */
    static EPaperObject[] servedEPapers() throws Exception {
        // Throws NullPointerException when the served config is rejected, since parse then returns
        // null.
        return parse(new String(Files.readAllBytes(new File(CONTENT, "config.xml").toPath()), "UTF-8")).ePapers;
    }

    static ParsedConfig parse(String xml) throws Exception {
        // In STRING_MODE with configString set, the parser reads the given text instead of loading
        // it; a rejected config gives null, as ConfigTest expects.
        ConfigParser parser = new ConfigParser(LoadMode.STRING_MODE);
        parser.configString = xml;
        return parser.parse();
    }

    /** The cover as the config update caches it */
    final void cacheCover(EPaperObject ePaper) throws IOException {
        // Copies into the file that CoverFetcher computes under getFilesDir, replacing an earlier
        // copy, so screens find the cover without downloading it.
        Files.copy(new File(CONTENT, "covers/" + ePaper.name + ".png").toPath(),
                new CoverFetcher(ePaper, app.getFilesDir()).getCacheFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The magazine view as the start opens it, at the given page */
    final ActivityController<MagazineActivity> magazine(int position, EPaperObject... ePapers) {
        // The cast selects the Parcelable overload of putExtra, which a bare null would leave
        // ambiguous; the varargs ePapers go in as a Parcelable array.
        Intent intent = new Intent(app, MagazineActivity.class).putExtra("position", position)
                .putExtra("ePapers", ePapers).putExtra("appConfig", (Parcelable) null);
        // Passing the extras through a parcel gives the activity freshly created objects, as when
        // another activity starts it.
        return Robolectric.buildActivity(MagazineActivity.class, parceled(intent)).setup();
    }

    /** Tap the cover and read the actions that the dialog offers */
    static List<String> coverActions(MagazineActivity activity) throws Exception {
        // The dialog may appear only after queued work runs, so the wait below idles the looper
        // until it does.
        activity.findViewById(R.id.magazineCoverImage).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to String; an item of another type throws
            // ClassCastException.
            actions.add((String) list.getAdapter().getItem(i));
        }
        return actions;
    }

    /** Choose an action of the latest dialog */
    static void choose(String action) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (action.equals(list.getAdapter().getItem(i))) {
                // Idling after the click runs what the click posted, such as the next dialog,
                // before the caller reads the latest dialog again.
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no item equals the action; since the comparison is action.equals(item), a
        // null item never matches.
        throw new AssertionError("No action " + action);
    }

    final File download(EPaperObject ePaper) {
        // The test treats a file at this path, the ePaper name plus ".ep" inside the download
        // folder, as a downloaded issue and writes one to switch the cover actions.
        return new File(EPaperObject.externalFile(app.getString(R.string.download_folder)), ePaper.name + ".ep");
    }

    /** An intent whose extras went through a parcel, as between activities */
    static Intent parceled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position is reset to 0 after writing, otherwise createFromParcel would read
        // from the end; the parcel is recycled only after the copy exists.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
