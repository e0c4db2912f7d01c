/*
 * Reports the cancel button of the provider picker to the manager's listener as a dismissal, so
 * the listener must already be set.
 */
package de.evmero.epaper.billing2;

import android.content.DialogInterface;

/** Cancel listener for BillingManager. */
final class PickerCancelListener implements DialogInterface.OnClickListener {
  final BillingManager manager;

  PickerCancelListener(final BillingManager m) {
    this.manager = m;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    manager.listener.onDismissed();
  }

}
