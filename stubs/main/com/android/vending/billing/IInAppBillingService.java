/*
 * Stand-in for the AIDL interface of the Play store's in-app billing service (API version 3),
 * written from the app's calls so that the app compiles; the Play store is not part of this
 * project. The billing service behind it, under Robolectric, is stubs/host/stubs/BillingServiceStandIn.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** @return 0 if the item type is supported */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** @param skusBundle the ids under "ITEM_ID_LIST"; the answer holds "DETAILS_LIST" */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** The answer holds the purchase flow's "BUY_INTENT" when "RESPONSE_CODE" is 0 */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /** The answer holds "INAPP_PURCHASE_ITEM_LIST" and "INAPP_PURCHASE_DATA_LIST" */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** @return 0 if the purchase of the token was consumed */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** Base of a service implementation in this process. */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** @return the service behind the binder, null for none */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
