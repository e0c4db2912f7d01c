/*
 * Runs on a background thread once every provider has connected. It asks each store connector for
 * its entitlements, combines them, stores the result on the manager and notifies the listener from
 * this same thread.
 */
package de.evmero.epaper.billing2;

import android.util.Log;

import java.util.Collection;

/** Asynchronous task for fetching available products. */
final class ProductFetchTask implements Runnable {
  final BillingManager manager;

  ProductFetchTask(final BillingManager m) {
    this.manager = m;
  }

  @Override
  public final void run() {
    final ProductList pl = new ProductList(manager.products);
    final Entitlements[] es = new Entitlements[manager.connectors.size()];
    int j = 0;
    for (final StoreConnector c : (Collection<StoreConnector>) manager.connectors.values()) {
      try {
        es[j] = c.fetchEntitlements(pl);
      } catch (final BillingException e) {
        Log.e("BillingManager", "Something went wrong while fetching available products", e);
      }
      // j advances even after a failure, so a failed connector leaves a null slot at its index.
      j++;
    }
    manager.entitlements = new CompositeEntitlements(pl, es);
    manager.listener.onEntitlementsLoaded(manager.entitlements);
  }

}
