/*
 * Completes a purchase off the main thread by looking up the product record in the manager's
 * loaded entitlements and passing it, with the host activity, to the chosen connector.
 */
package de.evmero.epaper.billing2;

import android.util.Log;

import de.evmero.epaper.config.EPaperObject;

/** Asynchronous task for finishing a purchase. */
final class PurchaseTask implements Runnable {
  final BillingManager manager;
  final StoreConnector connector;
  final EPaperObject product;

  PurchaseTask(BillingManager m, final StoreConnector c, final EPaperObject p) {
    manager = m;
    connector = c;
    product = p;
  }

  @Override
  public final void run() {
    try {
      connector.finishPurchase(manager.entitlements.getProduct(product), manager.activity);
    } catch (final BillingException e) {
      Log.e("BillingManager", "Something went wrong during billing", e);
    }
  }

}
