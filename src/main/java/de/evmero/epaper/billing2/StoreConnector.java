package de.evmero.epaper.billing2;

import android.app.Activity;
import android.content.Intent;

import de.evmero.epaper.config.EPaperObject;

/** Interface for connectors that connect to a specific store. It provides directly the required
 * functionality to be managed by the BillingManager. */
public interface StoreConnector {

  /** Fetch all known entitlements from the store.
   *
   * @param productList
   *          the list of all product ids to lookup
   * @return the entitlements found in the store
   * @throws BillingException
   *           if anything went wrong */
  Entitlements fetchEntitlements(ProductList productList) throws BillingException;

  /** Start a purchase for a known product.
   *
   * @param productId
   *          the product id
   * @param appid
   *          the product
   * @param entitlements
   *          the entitlements of the user
   * @param listener
   *          the billing listener
   * @return if the purchase could be started */
  boolean purchase(String productId, EPaperObject appid, Entitlements entitlements,
      BillingListener listener);

  /** Once the purchase has finished, this is called with the resulting product.
   *
   * @param appid
   *          the product that was purchased
   * @param activity
   *          the activity hosting any dialog that is opened
   * @throws BillingException
   *           if anything went wrong */
  void finishPurchase(Product appid, Activity activity) throws BillingException;

  /** Handle the result of a payment flow.
   *
   * @param requestCode
   *          the result type that was passed in on calling
   * @param resultCode
   *          the result code that was set
   * @param data
   *          an intent containing information about the result
   * @param entitlements
   *          the entitlements of the user
   * @return if the result matched this store and could be handled
   * @throws BillingException
   *           if any error occurs verifying the result */
  boolean handleResult(int requestCode, int resultCode, Intent data, Entitlements entitlements) throws BillingException;

  /** Checks if the purchase information posted from this provider is valid.
   *
   * @param signedData
   *          a string containing the purchase results
   * @return true if the given data could be verified */
  boolean verify(String signedData);

}
