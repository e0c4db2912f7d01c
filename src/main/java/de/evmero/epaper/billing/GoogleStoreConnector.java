/*
 * Talks to the Play Store in-app billing service, interface version 3, for one package and one
 * item type. fetchEntitlements checks billing support and asks for details of the request's Google
 * products. It maps each returned Google id back to an ePaper id in a new ProductStore, then marks
 * owned products with their purchase tokens. finishPurchase launches the store's buy flow with
 * request code 1001, and handleResult picks up that result to grant the purchase. Consuming runs
 * on a separate thread via ConsumeRunnable, which calls consumePurchase and revokes the
 * entitlement on success.
 */
package de.evmero.epaper.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import de.evmero.epaper.ProviderConfig;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.billing2.BillingException;
import de.evmero.epaper.billing2.BillingListener;
import de.evmero.epaper.billing2.Entitlements;
import de.evmero.epaper.billing2.Product;
import de.evmero.epaper.billing2.ProductList;
import de.evmero.epaper.billing2.StoreConnector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Implementation for the Google in-app billing store. */
public final class GoogleStoreConnector implements StoreConnector {
	/**
	 * Item type sent with the buy, billing-support, details and purchases queries, for example one
	 * of the values in BillingTypes.
	 */
	private String itemType;
	private String packageName;
	private IInAppBillingService service;

	public GoogleStoreConnector(IInAppBillingService iinAppBillingService, String packageName, String itemType) {
		this.service = iinAppBillingService;
		this.packageName = packageName;
		this.itemType = itemType;
	}

	/**
	 * Returns the BUY_INTENT parcelable only when RESPONSE_CODE is 0. Any other code, or a
	 * RemoteException, is turned into a BillingException.
	 */
	private PendingIntent getBuyIntent(String productId, String token) throws BillingException {
		try {
			Bundle buyIntentBundle = this.service.getBuyIntent(3, this.packageName, productId, this.itemType, token);
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			if (responseCode == 0) {
				return (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
			}
			throw new BillingException("Error while getting buy intent: " + responseCode);
		} catch (RemoteException e) {
			throw new BillingException("Error while creating buy intent", e);
		}
	}

	/**
	 * Throws unless isBillingSupported returns 0 for this package and item type. It is called
	 * before fetch, buy and consume so that an unavailable service surfaces as a BillingException.
	 */
	private void checkBillingAvailable() throws BillingException {
		try {
            if (this.service.isBillingSupported( 3, this.packageName, this.itemType) != 0) {
                throw new BillingException("Billing service is not available");
            }
		} catch (RemoteException e) {
			throw new BillingException("Could not connect to billing service!", e);
		}
	}

	@Override
	public final Entitlements fetchEntitlements(ProductList request) throws BillingException {
		try {
			// The store is built first so that both loops below can use the request's id mapping
			// and fill the same products map.
			ProductStore store = new ProductStore(request);
            checkBillingAvailable();

            // get alle google products from request
            ArrayList<String> possibleProductsIds = (ArrayList<String>) request.getGoogleProducts();
            Bundle possibleProducts = new Bundle();
            possibleProducts.putStringArrayList("ITEM_ID_LIST", possibleProductsIds);
            Bundle possibleProductsBundle = this.service.getSkuDetails( 3, this.packageName, this.itemType, possibleProducts);
            // Any nonzero response code here aborts the whole fetch before ownership is looked at.
            if (possibleProductsBundle.getInt("RESPONSE_CODE") != 0) {
                throw new BillingException("Could not query for possible products");
            }

            // map them to ids in the ProductStore
            Iterator productIdsIterator = possibleProductsBundle.getStringArrayList("DETAILS_LIST").iterator();
            while (productIdsIterator.hasNext()) {
                // Only the productId field of each detail JSON is used. Google ids without an
                // ePaper id are skipped, and if two Google ids map to the same ePaper id, the
                // first one wins.
                String googleId = new JSONObject((String) productIdsIterator.next()).getString("productId");
                String id = store.request.idForGoogleId(googleId);
                if (id != null && !store.products.containsKey(id)) {
                    store.products.put(id, new Product(id, googleId));
                }
            }

            // whats already owned?
            Bundle ownedProducts = this.service.getPurchases( 3, this.packageName, this.itemType, (String) null);
            if (ownedProducts.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> ownedProductsList = ownedProducts.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList t = ownedProducts.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // The item list and the purchase data list are parallel: index i of both describes
                // the same purchase, and the data JSON at that index supplies the token.
                for (int i = 0; i < ownedProductsList.size(); i++) {
                    String purchaseData = (String) ownedProductsList.get(i);
                    String purchaseToken = new JSONObject((String) t.get(i)).getString("purchaseToken");
                    String id = store.request.idForGoogleId(purchaseData);
                    // Owned items go through the same Google-to-ePaper mapping and get owned set
                    // to true plus the token that consumePurchase later sends.
                    if (id != null) {
                        Product productEntry = (Product) store.products.get(id);
                        productEntry.owned = true;
                        productEntry.token = purchaseToken;
                    }
                }
            } else {
                throw new BillingException("Problems getting already purchased products!");
            }
			return store;
		} catch (RemoteException e) {
			throw new BillingException("Error accessing billing service", e);
		} catch (JSONException e2) {
			throw new BillingException("Error while decoding JSON", e2);
		}
	}

	@Override
	public final boolean handleResult(int requestCode, int resultCode, Intent datas, Entitlements status)
            throws BillingException {
        // 1001 is the request code passed by finishPurchase. Results with other codes return false
        // and are left unhandled here.
        if (requestCode == 1001) {
            datas.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = datas.getStringExtra("INAPP_PURCHASE_DATA");
            // A cancelled or failed flow falls through to false without touching the entitlements.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String token = jo.getString("purchaseToken");
                    String developerPayload = jo.getString("developerPayload");
                    // The purchase is granted under the developerPayload value together with its
                    // token. ProductStore.grant ignores keys it does not hold.
                    status.grant(developerPayload, token);
                    return true;
                } catch (JSONException e) {
                    throw new BillingException("Failed to parse purchase data return", e);
                }
            }
        }
        return false;

    }

	@Override
	public final void finishPurchase(Product project, Activity activity) throws BillingException {
        checkBillingAvailable();
        PendingIntent buyIntent = getBuyIntent(project.title, project.sku);
        try {
            // Request code 1001 ties the result to handleResult. The three zeros are the fill-in
            // intent's flag mask, flag values and extra flags.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(),
                    Integer.valueOf(0).intValue(),
                    Integer.valueOf(0).intValue(),
                    Integer.valueOf(0).intValue());

        } catch (IntentSender.SendIntentException e) {
            throw new BillingException("Could not send pending buying intent!", e);
        }
	}

	final boolean consumePurchase(Product product, Entitlements status) throws BillingException {
		checkBillingAvailable();
		try {
			// Consumption sends the token stored by fetchEntitlements. A nonzero response returns
			// false and leaves the entitlement as it was.
			int responseCode = this.service.consumePurchase( 3, this.packageName, product.token);
			if (responseCode == 0) {
				// On success, the entitlement keyed by the product's sku is marked as not owned.
				status.revoke(product.sku);
				return true;
			}
			return false;
		} catch (RemoteException e) {
			throw new BillingException("Could not connect to billing API", e);
		}
	}

	@Override
	public final boolean verify(String verifyString) {
		// Only the check name "consume" is recognised, case-insensitively. The answer is the
		// public boolean billingProviderGoogleConsume, read by reflection from a fresh
		// ProviderConfig; a missing or inaccessible field gives false.
		if (verifyString.toLowerCase().equals("consume")) {
			try {
				Field consumeField = ProviderConfig.class.getField("billingProviderGoogleConsume");
				ProviderConfig helper = new ProviderConfig();
				return consumeField.getBoolean(helper);
			} catch (NoSuchFieldException e) {
				Log.d("GoogleStoreConnector", "NoSuchFieldException", e);
			} catch (IllegalAccessException e2) {
				Log.d("GoogleStoreConnector", "IllegalAccessException", e2);
			}
		}
		return false;
	}

	@Override
	public final boolean purchase(String name, EPaperObject projectId, Entitlements status, BillingListener callback) {
		if (name.toLowerCase().equals("consume")) {
			// Consumption makes remote calls, so it runs on a new thread and purchase returns true
			// at once. The listener learns of completion through onReset.
			new Thread(new ConsumeRunnable(this, status, projectId, callback)).start();
			return true;
		}
		return false;
	}
}
