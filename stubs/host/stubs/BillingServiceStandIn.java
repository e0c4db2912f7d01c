/*
 * Stand-in for the Play store's in-app billing service. It answers unpaid: a buy intent is
 * refused as cancelled by the user, so no purchase goes through, and getPurchases lists nothing
 * until a test's own call marks an item owned (markOwned). It serves getSkuDetails for the ids
 * asked and consumes owned items. Under Robolectric the run binds it for the billing intent
 * (bind).
 */
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

public final class BillingServiceStandIn extends IInAppBillingService.Stub {
    /** Owned sku by purchase token */
    private final Map<String, String> owned = new LinkedHashMap<>();

    /** Binds a new stand-in for the intent GoogleBillingServiceConnection binds */
    public static BillingServiceStandIn bind(Application application) {
        BillingServiceStandIn service = new BillingServiceStandIn();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        return service;
    }

    /** For tests only: the item counts as bought */
    public synchronized void markOwned(String sku) {
        owned.put("token-" + sku, sku);
    }

    public synchronized boolean isOwned(String sku) {
        return owned.containsValue(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            details.add(json("productId", sku, "type", type));
        }
        Bundle result = response(0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(1);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        for (Map.Entry<String, String> e : owned.entrySet()) {
            items.add(e.getValue());
            data.add(json("productId", e.getValue(), "purchaseToken", e.getKey()));
        }
        Bundle result = response(0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle response(int code) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }

    private static String json(String k1, String v1, String k2, String v2) {
        try {
            return new JSONObject().put(k1, v1).put(k2, v2).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
