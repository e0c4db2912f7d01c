/*
 * The app's host on this machine: Robolectric builds StartActivity from the launcher's intent,
 * against the publisher stub (PublisherServer on stubs/content) and the billing stand-in, and
 * this prints which screen the start opened with which ePapers.
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import de.evmero.epaper.StartActivity;
import de.evmero.epaper.config.EPaperObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        PublisherServer server = new PublisherServer(new File("stubs/content"), PublisherServer.PORT).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            BillingServiceStandIn.bind(app);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, StartActivity.class);
            ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launcher).setup();
            Intent opened = null;
            for (int i = 0; i < 200 && opened == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(start.get()).getNextStartedActivity();
            }
            if (opened == null) {
                System.out.println("StartActivity opened no screen" + (start.get().isFinishing() ? " and closed" : ""));
                return;
            }
            System.out.println("StartActivity opened " + opened.getComponent().getShortClassName() + " with:");
            for (Parcelable p : opened.getParcelableArrayExtra("ePapers")) {
                EPaperObject ePaper = (EPaperObject) p;
                System.out.println("  " + ePaper.name + "  " + ePaper.displayTitle() + (ePaper.locked ? "  (locked)" : ""));
            }
        } finally {
            server.stop();
        }
    }
}
