/*
 * Handles a tap in the provider picker dialog by starting a purchase of the stored product with
 * the chosen store connector.
 */
package de.evmero.epaper.billing2;

import android.content.DialogInterface;
import android.util.Log;

import de.evmero.epaper.config.EPaperObject;

/** Click listener for BillingManager. */
final class ConnectorPickListener implements DialogInterface.OnClickListener {
  final BillingManager manager;
  final StoreConnector[] connectors;
  final EPaperObject product;

  ConnectorPickListener(final BillingManager m, final StoreConnector[] c, final EPaperObject p) {
    this.manager = m;
    this.connectors = c;
    this.product = p;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    Log.i("BillingManager", "selected: " + which);
    // which is the tapped row index, and it matches connectors because both arrays were filled in
    // the same loop.
    manager.startPurchase(connectors[which], product);
  }
}
