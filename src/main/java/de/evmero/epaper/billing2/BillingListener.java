package de.evmero.epaper.billing2;

/** Listener interface for getting response from the BillingManager. */
public interface BillingListener {

  /** Indicates that a new list of entitlements has been loaded. These are given as the
   * {@link Entitlements} object.
   *
   * @param entitlements
   *          all available entitlements */
  void onEntitlementsLoaded(Entitlements entitlements);

  /** Indicates that the service connection has been reset. */
  void onReset();

  /** Indicates that the provider selection dialog was dismissed. */
  void onDismissed();

}
