/*
 * Combines several entitlement sources into one. Grants and revokes go to every non-null delegate,
 * while ownership and product lookups return the first positive or non-null answer in array order.
 */
package de.evmero.epaper.billing2;

/** Entitlements implementation that forwards all calls to a number of delegates. */
public final class CompositeEntitlements extends BaseEntitlements implements Entitlements {

  private Entitlements[] delegates;

  private ProductList productList;

  public CompositeEntitlements(final ProductList pl, final Entitlements[] delegates) {
    this.delegates = delegates;
    productList = pl;
  }

  @Override
  public final void grant(final String productId, final String token) {
    for (final Entitlements e : delegates) {
      // Null slots are skipped, so a store whose fetch failed leaves its place empty without
      // breaking the others.
      if (e != null) {
        e.grant(productId, token);
      }
    }
  }

  @Override
  public final boolean hasEntitlement(final String productId) {
    boolean b = false;
    for (final Entitlements e : delegates) {
      if ((e != null) && e.hasEntitlement(productId)) {
        b = true;
        break;
      }
    }
    return b;
  }

  @Override
  public final void revoke(final String productId) {
    for (final Entitlements e : delegates) {
      if (e != null) {
        e.revoke(productId);
      }
    }
  }

  @Override
  public final Product findProduct(final String id) {
    Product p = null;
    for (final Entitlements e : delegates) {
      if (e == null) {
        continue;
      }
      // Delegate order decides which product is returned when several know the same id; if none
      // does, null is returned.
      p = e.findProduct(id);
      if (p != null) {
        break;
      }
    }
    return p;
  }

}
