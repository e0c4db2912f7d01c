/*
 * Forwards any dismissal of the provider picker dialog to the manager's listener through
 * onDismissed, so a listener must already be set.
 */
package de.evmero.epaper.billing2;

import android.content.DialogInterface;

/** Dismiss listener for BillingManager. */
final class PickerDismissListener implements DialogInterface.OnDismissListener {
  final BillingManager manager;

  PickerDismissListener(final BillingManager m) {
    this.manager = m;
  }

  @Override
  public final void onDismiss(final DialogInterface dialog) {
    manager.listener.onDismissed();
  }

}
