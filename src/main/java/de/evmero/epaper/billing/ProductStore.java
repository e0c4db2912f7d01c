/*
 * Entitlements for Google products, keyed by ePaper id. fetchEntitlements fills the products map
 * with Product entries, and grant, revoke and hasEntitlement change or read their owned flag. Keys
 * absent from the map are ignored by grant and revoke and report no entitlement.
 */
package de.evmero.epaper.billing;

import de.evmero.epaper.billing2.BaseEntitlements;
import de.evmero.epaper.billing2.Entitlements;
import de.evmero.epaper.billing2.Product;
import de.evmero.epaper.billing2.ProductList;

import java.util.HashMap;

/** Custom {@link Entitlements} implementation, which stores the mapping between ePaper ids and google ids. */
public final class ProductStore extends BaseEntitlements implements Entitlements {

    /** Map with id -> product relationships */
	HashMap products;

    /** Request holds the mapping */
	ProductList request;

	ProductStore(ProductList purchaseRequest) {
		this.request = purchaseRequest;

		// The initial capacity is the request's Google product count, matching one entry per
		// requested product.
		this.products = new HashMap(purchaseRequest.getGoogleProducts().size());
	}

	@Override
	public final void grant(String googleId, String purchaseToken) {
		if (this.products.containsKey(googleId)) {
			Product product = (Product) this.products.get(googleId);
			product.token = purchaseToken;
			product.owned = true;
		}
	}

	@Override
	public final boolean hasEntitlement(String entitlementId) {
		// A missing entry and an entry whose owned flag is false both give false.
		return (this.products.get(entitlementId) != null && ((Product) this.products.get(entitlementId)).owned);
	}

	@Override
	public final void revoke(String productId) {
		if (this.products.containsKey(productId)) {
			((Product) this.products.get(productId)).owned = false;
		}
	}

	@Override
	public final Product findProduct(String id) {
		Product product = (Product) this.products.get(id);
		if (product == null) {
			return null;
		}
		return product;
	}
}
