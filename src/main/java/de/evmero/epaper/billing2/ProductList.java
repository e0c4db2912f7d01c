package de.evmero.epaper.billing2;

import android.util.Log;

import de.evmero.epaper.config.EPaperObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/** Small utility class to simplify holding full product descriptions. It's based on an index system
 * from our internal product id to the product ids as used in the various store front ends. */
public final class ProductList {

  /** Mapping of the ids used in the Google marketplace to our products. */
  private HashMap idsByGoogleId;

  /** Mapping of the ids used in the coupling marketplace to our products. */
  public HashMap idsByCouplingId;

  /** Mapping of our internal IDs to the ones known by Google. */
  private HashMap googleIds;

  /** Mapping of our internal IDs to the ones known by the coupling backend. */
  private HashMap couplingIds;

  /** Creates a new product index from a product array. */
  public ProductList(final EPaperObject[] products) {
    // products must be non-null. Each map is sized to the product count, which is an upper bound
    // on its entries.
    googleIds = new HashMap(products.length);
    idsByGoogleId = new HashMap(products.length);
    idsByCouplingId = new HashMap(products.length);
    couplingIds = new HashMap(products.length);
    indexProducts(products);
  }

  /** Fill all indices from the product list.
   *
   * @param products
   *          the set of products to index */
  private void indexProducts(final EPaperObject[] products) {
    // Only locked products are indexed. publisher holds the Google id and author the coupling id,
    // and an empty string means the product is not sold in that store. Both fields must be
    // non-null, or equals throws.
    for (final EPaperObject p : products) {
      if (p.locked) {
        if (!p.publisher.equals("")) {
          googleIds.put(p.name, p.publisher);
          // This is the reverse map. If two products share a Google id, the later product wins.
          idsByGoogleId.put(p.publisher, p.name);
        }
        if (!p.author.equals("")) {
          Log.d("ProductList", String.format("%s - %s", p.name, p.author));
          couplingIds.put(p.name, p.author);
          // This is the same reverse mapping for coupling ids, where the later product also wins.
          idsByCouplingId.put(p.author, p.name);
        }
      }
    }
  }

  /** Look up the internal product id for a specific Google product id.
   *
   * @param id
   *          the Google product id
   * @return our internal id or null if not available */
  public final String idForGoogleId(final String id) {
    return idsByGoogleId.containsKey(id) ? (String) idsByGoogleId.get(id) : null;
  }

  /** Accessor for the internal ids in our coupling product set.
   *
   * @return a new list holding all product IDs */
  public final List getCouplingProducts() {
    // Returns our internal names, taken from the values of the reverse map.
    final List faes = new ArrayList(idsByCouplingId.size());
    for (final String s : (Collection<String>) idsByCouplingId.values()) {
      faes.add(s);
    }
    return faes;
  }

  /** Accessor for the ids in our Google product set.
   *
   * @return a new list holding all product IDs */
  public final List getGoogleProducts() {
    // Returns the Google-side ids, not internal names, unlike getCouplingProducts.
    final List gaes = new ArrayList(googleIds.size());
    for (final String s : (Collection<String>) googleIds.values()) {
      gaes.add(s);
    }
    return gaes;
  }

}
