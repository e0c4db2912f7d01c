package de.evmero.epaper.coupling;

import de.evmero.epaper.billing2.Entitlements;
import de.evmero.epaper.billing2.Product;
import de.evmero.epaper.billing2.ProductList;

import java.util.HashMap;

/** Entitlements of the coupled accounts: the ids of the owned products. */
final class BaseEntitlements extends de.evmero.epaper.billing2.BaseEntitlements implements Entitlements {
	/** Owned product ids */
	HashMap ownedIds;

	/** The products the entitlements are for */
	ProductList productList;

	BaseEntitlements(ProductList productList) {
		this.productList = productList;
		this.ownedIds = new HashMap();
	}

	@Override
	public final void grant(String productId, String token) {
		ownedIds.put(productId, true);
	}

	@Override
	public final boolean hasEntitlement(String productId) {
		return ownedIds.containsKey(productId);
	}

	@Override
	public final void revoke(String productId) {
		ownedIds.remove(productId);
	}

	/** Only owned products are known here. */
	@Override
	public final Product findProduct(String productId) {
		if (!ownedIds.containsKey(productId)) {
			return null;
		}
		Product product = new Product(productId, productId);
		product.owned = true;
		return product;
	}
}
