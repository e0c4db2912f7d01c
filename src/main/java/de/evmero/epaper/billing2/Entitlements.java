package de.evmero.epaper.billing2;

import de.evmero.epaper.config.EPaperObject;

/** Interface holding all entitlements the user has. */
public interface Entitlements {

  /** Check if a specific product is associated with a purchase.
   *
   * @param productId
   *          the product to check
   * @return true if the product is owned */
  boolean isOwned(EPaperObject productId);

  /** Add a new product ownership indication.
   *
   * @param productId
   *          the product id to add
   * @param token
   *          the validation token */
  void grant(final String productId, final String token);

  /** Check if a specific product ID is associated with a purchase.
   *
   * @param productId
   *          the id of the product to check
   * @return true if the product is owned */
  boolean hasEntitlement(final String productId);

  /** Retrieve the product record for a specific product.
   *
   * @param productId
   *          the product to look up
   * @return the product object or null if not known */
  Product getProduct(EPaperObject productId);

  /** Revoke a previously granted product ownership. */
  void revoke(final String productId);

  /** Retrieve the product record for a specific product ID.
   *
   * @param productId
   *          the product ID to look up
   * @return the product object or null if not known */
  Product findProduct(final String productId);

}
