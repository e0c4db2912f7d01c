package de.evmero.epaper.billing2;

/** Represents a product. */
public final class Product {

  /** The bits that identify the product to the store. */
  public String sku;

  /** A display title for the product. */
  public String title;

  /** A flag indicating if this product has been purchased. */
  public boolean owned;

  /** A token verifying the ownership of a product. Null until set. */
  public String token;

  /**
   * New products start unowned with no token. sku takes the store-facing product id.
   */
  public Product(final String productId, final String title) {
    this.sku = productId;
    this.title = title;
    owned = false;
    token = null;
  }

}
