/*
 * Background task that consumes one product's purchase through the Google store connector and then
 * tells the billing listener to reset. The product is looked up in the entitlements for the given
 * ePaper object. A billing failure is only logged, so onReset runs whether or not the consumption
 * succeeded.
 */
package de.evmero.epaper.billing;

import android.util.Log;

import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.billing2.BillingException;
import de.evmero.epaper.billing2.BillingListener;
import de.evmero.epaper.billing2.Entitlements;
import de.evmero.epaper.billing2.Product;

final class ConsumeRunnable implements Runnable {
	final BillingListener callback;
	final EPaperObject object;
	final Entitlements listener;
	final GoogleStoreConnector store;

	ConsumeRunnable(GoogleStoreConnector storeConnectorArg, Entitlements purchaseStatusArg, EPaperObject projectIdArg, BillingListener callbackArg) {
		this.store = storeConnectorArg;
		this.listener = purchaseStatusArg;
		this.object = projectIdArg;
		this.callback = callbackArg;
	}

    /** Consumes the product of the object, then notifies the callback. */
	@Override
	public final void run() {
		Product product = this.listener.getProduct(this.object);
		try {
			this.store.consumePurchase(product, this.listener);
		} catch (BillingException e) {
			Log.e("GoogleStoreConnector", "Could not consume: " + this.object);
		}
		this.callback.onReset();
	}
}
