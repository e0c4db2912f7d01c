/*
 * Maps the EPaperObject-based ownership and product lookups onto the string-ID methods, using each
 * object's name as the ID.
 */
package de.evmero.epaper.billing2;

import de.evmero.epaper.config.EPaperObject;

public abstract class BaseEntitlements implements Entitlements {

  @Override
  public final boolean isOwned(final EPaperObject productId) {
    return hasEntitlement(productId.name);
  }

  @Override
  public final Product getProduct(final EPaperObject productId) {
    return findProduct(productId.name);
  }

}
