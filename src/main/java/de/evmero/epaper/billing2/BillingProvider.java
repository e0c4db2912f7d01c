package de.evmero.epaper.billing2;

/** Interface that needs to be implemented by all billing service providers. */
public interface BillingProvider {

  /** Terminate the provider and free all resources. */
  void stop();

  /** Start connecting the provider to the backend service.
   *
   * @param billingManager
   *          the managing BillingManager instance */
  void connect(BillingManager billingManager);

}
