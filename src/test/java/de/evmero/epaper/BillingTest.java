/*
 * Tests the purchase paths of the magazine view and the preview against the store bound by
 * AppTestCase and against accounts added through ShadowAccountManager. ProductList,
 * CompositeEntitlements and GoogleStoreConnector are also tested directly. Most tests open
 * MagazineActivity through loaded, which waits until its entitlements field is set, then check
 * isAuthorized or the cover dialog's actions. Purchase flows go through coverActions and choose,
 * and their outcome is read from the store, the log, or a private static field of the coupling
 * session. Owned is an in-memory Entitlements map that shows what the composite and the connector
 * grant or revoke.
 */
package de.evmero.epaper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.billing.GoogleStoreConnector;
import de.evmero.epaper.billing2.BaseEntitlements;
import de.evmero.epaper.billing2.BillingException;
import de.evmero.epaper.billing2.CompositeEntitlements;
import de.evmero.epaper.billing2.Entitlements;
import de.evmero.epaper.billing2.Product;
import de.evmero.epaper.billing2.ProductList;
import de.evmero.epaper.config.EPaperObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Preview, purchase through Google Play and coupling, entitlements and consume.
 */
public class BillingTest extends AppTestCase {
    /**
     * The Google product id of the second served ePaper; productListIndexesLockedEPapersByStoreIds
     * maps it to "2026-02".
     */
    private static final String SKU = "fahrradnews.2026.02";
    private static final String READER = "leser@fahrradnews.example";

    private ShadowAccountManager accounts() {
        return shadowOf(AccountManager.get(app));
    }

    /** A coupling account with its auth token */
    private Account account(String token) {
        // The token under the "full_access" type decides what the account unlocks: in the tests
        // "abgelaufen" unlocks nothing and "token-leser" unlocks the second served ePaper only.
        Account account = new Account(READER, app.getString(R.string.account_type));
        accounts().addAccount(account);
        AccountManager.get(app).setAuthToken(account, "full_access", token);
        return account;
    }

    /** The magazine view once its entitlements are loaded */
    private MagazineActivity loaded(EPaperObject... ePapers) throws Exception {
        MagazineActivity activity = magazine(0, ePapers).get();
        // isAuthorized is only checked after entitlements is non-null; waitFor idles the looper
        // until that holds.
        waitFor(() -> activity.entitlements != null);
        return activity;
    }

    private static List<String> pickerItems() {
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        String[] names = new String[items.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) items.getItem(i);
        }
        return Arrays.asList(names);
    }

    /**
     * Matches the text in the log message or in the logged throwable's message. String.valueOf
     * turns a null message into "null", so contains never gets null, and && binds before ||.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text)
                || l.throwable != null && String.valueOf(l.throwable.getMessage()).contains(text));
    }

    @Test
    public void unpaidLockedEPaperOffersPreviewAndPurchaseAndGoogleLeavesItLocked() throws Exception {
        // The second served ePaper is locked and neither owned nor coupled when this test starts.
        EPaperObject locked = servedEPapers()[1];
        MagazineActivity magazine = loaded(locked);
        assertEquals(Arrays.asList("Vorschau", "Kaufen"), coverActions(magazine));

        choose("Kaufen");
        // Compared as sets, so the order of the store picker does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Google Play", "Print-Abo")), new HashSet<>(pickerItems()));
        choose("Google Play");
        // This BillingManager log line is the point where the Google path has ended without a
        // purchase, after which the item must stay unowned and locked.
        waitFor(() -> logged("BillingManager", "Error while getting buy intent: 1"));

        assertFalse(store.isOwned(SKU));
        assertFalse(magazine.isAuthorized(locked));
    }

    @Test
    public void anItemTheStoreListsAsOwnedUnlocks() throws Exception {
        // Marked before the view loads, so its first entitlement load already sees the item as
        // owned.
        store.markOwned(SKU);
        EPaperObject[] ePapers = servedEPapers();
        MagazineActivity magazine = loaded(ePapers[1]);

        assertTrue(magazine.isAuthorized(ePapers[1]));
        assertEquals(Arrays.asList("Online lesen", "Herunterladen"), coverActions(magazine));
    }

    @Test
    public void coupledIssuesOfTheAccountsUnlockOnlyWhenTheServiceConfirmsThem() throws Exception {
        EPaperObject[] ePapers = servedEPapers();
        Account account = account("abgelaufen");
        // The first view uses the "abgelaufen" token; a new view is opened after the token
        // changes, so its own load uses "token-leser".
        assertFalse(loaded(ePapers).isAuthorized(ePapers[1]));

        AccountManager.get(app).setAuthToken(account, "full_access", "token-leser");
        MagazineActivity magazine = loaded(ePapers);
        assertTrue(magazine.isAuthorized(ePapers[1]));
        assertFalse(magazine.isAuthorized(ePapers[2]));
    }

    @Test
    public void buyingThroughCouplingAddsTheAccountAndFetchesItsIssues() throws Exception {
        // Registers an authenticator for the app's account type, so the coupling purchase can
        // start adding an account.
        accounts().addAuthenticator(app.getString(R.string.account_type));
        EPaperObject locked = servedEPapers()[2];
        coverActions(loaded(locked));
        choose("Kaufen");
        choose("Print-Abo");
        // The account is added only once the purchase has logged purchaseProduct, plus a fixed 200
        // ms pause.
        waitFor(() -> logged("CouplingStoreConnector", "purchaseProduct"));
        Thread.sleep(200);

        // The authenticator's screen adds the account; the account type's service knows its token
        Account account = new Account(READER, app.getString(R.string.account_type));
        accounts().addAccount(account);
        AccountManager.get(app).setAuthToken(account, "full_access", "token-leser");
        // couplingIds is a private static String array, so it is read with a null receiver. The id
        // awaited is the author field of the second served ePaper, which the token confirms, not
        // that of the third one being bought.
        Field ids = Class.forName("de.evmero.epaper.coupling.CouplingSession").getDeclaredField("couplingIds");
        ids.setAccessible(true);
        waitFor(() -> Arrays.asList((String[]) ids.get(null)).contains("FN-2026-02"));
    }

    @Test
    public void previewStartsThePurchasePastItsPagesAndClosesWhenOwned() throws Exception {
        EPaperObject locked = servedEPapers()[1];
        Intent intent = parceled(new Intent(app, PreviewActivity.class).putExtra("epaper", locked));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The web client is only driven once the preview has set purchaseState.
        waitFor(() -> preview.purchaseState != null);
        WebView web = (WebView) preview.findViewById(R.id.preview_web_view);
        // The test calls the installed WebViewClient directly to play page loads, passing URLs
        // with page hashes.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = "http://localhost:8089/online/2026-02/index.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        client.onPageFinished(web, url + "#/page/3");
        shadowOf(Looper.getMainLooper()).idle();
        // Page 3 is still within the preview, so no dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        client.onPageFinished(web, url + "#/page/4");
        // idleFor advances the looper clock by 500 ms, running tasks delayed up to then, such as
        // the store picker opened after page 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pickerItems().contains("Google Play"));
        // Page 4 lies past the preview, so the view is sent back to page 3 by script.
        assertEquals("window.location.hash=\"/page/3\"", shadowOf(web).getLastEvaluatedJavascript());

        store.markOwned(SKU);
        // The same parceled intent starts a second preview; with the item owned it must finish
        // itself.
        Activity owned = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        waitFor(owned::isFinishing);
    }

    @Test
    public void theConsumeSettingConsumesTheOwnedItemOfThePage() throws Exception {
        store.markOwned(SKU);
        EPaperObject locked = servedEPapers()[1];
        // This first view authorizes the owned item without consuming it, since the store still
        // lists it.
        assertTrue(loaded(locked).isAuthorized(locked));
        assertTrue(store.isOwned(SKU));

        Intent intent = parceled(new Intent(app, MagazineActivity.class).putExtra("ePapers", new EPaperObject[]{locked}));
        // Only create runs first, so config exists and its consume flag is set before start,
        // resume and visible run.
        ActivityController<MagazineActivity> consuming = Robolectric.buildActivity(MagazineActivity.class, intent).create();
        consuming.get().config.billingProviderGoogleConsume = true;
        consuming.start().resume().visible();
        // Consumption shows in the store first; the second wait then expects the view's
        // entitlements to drop the ePaper.
        waitFor(() -> !store.isOwned(SKU));
        waitFor(() -> consuming.get().entitlements != null && !consuming.get().isAuthorized(locked));
    }

    @Test
    public void productListIndexesLockedEPapersByStoreIds() throws Exception {
        // Built from all three served ePapers; the free first one is not indexed, so its id maps
        // to null.
        ProductList products = new ProductList(servedEPapers());

        assertEquals("2026-02", products.idForGoogleId(SKU));
        assertNull(products.idForGoogleId("fahrradnews.2026.01"));
        assertEquals(new HashSet<>(Arrays.asList(SKU, "fahrradnews.2026.03")), new HashSet<>(products.getGoogleProducts()));
        assertEquals(new HashSet<>(Arrays.asList("2026-02", "2026-03")), new HashSet<>(products.getCouplingProducts()));
        // idsByCouplingId maps the coupling id held in an ePaper's author field to its name.
        assertEquals("2026-03", products.idsByCouplingId.get("FN-2026-03"));
    }

    /** Entitlements holding the products given */
    private static final class Owned extends BaseEntitlements {
        /**
         * Keyed by sku: grant replaces a product with the same id, and duplicate skus passed to
         * the constructor keep the last one.
         */
        final java.util.Map<String, Product> products = new java.util.HashMap<>();

        Owned(Product... owned) {
            for (Product p : owned) {
                products.put(p.sku, p);
            }
        }

        @Override
        public void grant(String productId, String token) {
            products.put(productId, new Product(productId, token));
        }

        @Override
        public boolean hasEntitlement(String productId) {
            return products.containsKey(productId);
        }

        @Override
        public void revoke(String productId) {
            products.remove(productId);
        }

        @Override
        public Product findProduct(String productId) {
            return products.get(productId);
        }
    }

    @Test
    public void compositeEntitlementsSkipMissingDelegatesAndTakeTheFirstProduct() {
        // The same id "2026-02" sits in both a and b with different tokens, which shows the lookup
        // order.
        Product first = new Product("2026-02", "first");
        Owned a = new Owned(first);
        Owned b = new Owned(new Product("2026-02", "second"), new Product("2026-03", "third"));
        // The null delegate in the array must be skipped without failing; the first argument is
        // null in this test.
        Entitlements all = new CompositeEntitlements(null, new Entitlements[]{null, a, b});

        assertTrue(all.hasEntitlement("2026-03"));
        assertFalse(all.hasEntitlement("2026-01"));
        // Returns a's product, not b's, because a comes before b in the delegate array.
        assertSame(first, all.findProduct("2026-02"));
        assertNull(all.findProduct("2026-01"));
        all.revoke("2026-02");
        // False only if revoke reached both a and b, since b held its own product with this id.
        assertFalse(all.hasEntitlement("2026-02"));
        all.grant("2026-01", "token");
        // grant must reach every non-null delegate, not just the first.
        assertTrue(a.hasEntitlement("2026-01") && b.hasEntitlement("2026-01"));
    }

    @Test
    public void googlePurchaseResultsGrantOnlyAPaidPurchase() throws Exception {
        GoogleStoreConnector google = new GoogleStoreConnector(store, app.getPackageName(), "inapp");
        Owned entitlements = new Owned();
        Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\": \"" + SKU + "\", \"purchaseToken\": \"t\", \"developerPayload\": \"2026-02\"}");

        // Request code 1002 is the one the account menu uses in MagazineTest; it and a cancelled
        // result must both be refused without a grant.
        assertFalse(google.handleResult(1002, Activity.RESULT_OK, paid, entitlements));
        assertFalse(google.handleResult(1001, Activity.RESULT_CANCELED, paid, entitlements));
        assertFalse(entitlements.hasEntitlement("2026-02"));
        // Only code 1001 with RESULT_OK grants, under "2026-02", which is both the payload and the
        // id ProductList gives the SKU.
        assertTrue(google.handleResult(1001, Activity.RESULT_OK, paid, entitlements));
        assertTrue(entitlements.hasEntitlement("2026-02"));
        try {
            // The truncated JSON "{" must throw BillingException instead of returning false.
            google.handleResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{"), entitlements);
            fail("bad purchase data");
        } catch (BillingException expected) {
            assertTrue(expected.getMessage().startsWith("Failed to parse"));
        }
    }
}
