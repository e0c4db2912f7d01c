package de.evmero.epaper.billing2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.ProviderConfig;
import de.evmero.epaper.coupling.CouplingServiceConnection;
import de.evmero.epaper.coupling.CouplingStoreConnector;
import de.evmero.epaper.billing.BillingTypes;
import de.evmero.epaper.billing.GoogleBillingServiceConnection;
import de.evmero.epaper.billing.GoogleStoreConnector;
import de.evmero.epaper.config.EPaperObject;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/** Central class for working with billing services: it takes care of billing service provider
 * connections and can be used to initiate orders. */
public final class BillingManager {

  /** The listener for receiving status updates in the purchase process. */
  public BillingListener listener;

  /** Set if owned items are consumed (the "consume" setting of the Google provider). */
  public boolean consume;

  /** All available entitlements for the current user. */
  public Entitlements entitlements;

  /** The set of connectors for the managed products keyed by provider name. */
  public HashMap connectors;

  /** The host activity. */
  Activity activity;

  /** A collection holding all available billing service providers. */
  private HashMap providers;

  /** The initial number of services for which a connection is being made. */
  private int pending;

  /** The configured products. */
  EPaperObject[] products;

  /** Create a new BillingManager with the specified Activity as host. No actual billing service
   * connection is yet being set up at this point, which is done when setListener() is called.
   *
   * @param host
   *          the Activity to host all Intents and resulting callbacks
   * @param productArray
   *          the configured products */
  public BillingManager(final Activity host, final EPaperObject[] productArray) {
    activity = host;
    // One slot per configured provider name. pending starts at this count, so fetching products
    // waits for every configured name to connect.
    final int size = ProviderConfig.names.length;
    Log.d("BillingManager", String.format("BillingManager (%d)", ProviderConfig.names.length));
    connectors = new HashMap(size);
    providers = new HashMap(size);
    createProviders();
    pending = size;
    products = productArray;
  }

  /** Indicates if any billing provider is configured. */
  public static boolean isConfigured() {
    // Static check that needs no instance and opens no connection.
    return ProviderConfig.names.length > 0;
  }

  /** Create all configured billing service providers. */
  private void createProviders() {
    for (final String name : ProviderConfig.names) {
      // valueOf throws IllegalArgumentException for a name with no matching Provider constant. The
      // map key keeps the configured spelling, not the upper-cased one.
      final Provider p = Provider.valueOf(name.toUpperCase());
      switch (p) {
        case GOOGLE:
          providers.put(name, new GoogleBillingServiceConnection(activity));
          break;
        case COUPLING:
          providers.put(name, new CouplingServiceConnection(activity));
          break;
        default:
          Log.e("BillingManager", "Unknown billing service provider connection: " + name);
      }
    }
  }

  /** Stops all billing service providers and drops them as well as all store connectors. */
  public final void stop() {
    Log.i("BillingManager", "stop!!!!!!");
    try {
      // Entries are removed through the iterator. Removing them through the map during the walk
      // would throw ConcurrentModificationException.
      for (final Iterator it = providers.keySet().iterator(); it.hasNext();) {
        final String n = (String) it.next();
        final BillingProvider c = (BillingProvider) providers.get(n);
        c.stop();
        it.remove();
      }
      for (final Iterator it = connectors.keySet().iterator(); it.hasNext();) {
        it.next();
        it.remove();
      }
    } catch (final ConcurrentModificationException cme) {
      // Reached if the maps change from another thread or callback during the walk. Entries not
      // yet visited stay in place.
      Log.e("BillingManager", "Tried to do two things at once", cme);
    }
  }

  /** Sets the listener and starts connecting all billing service providers. */
  public final void setListener(final BillingListener newListener) {
    // The listener is set before connecting, because connection callbacks end in ProductFetchTask
    // calling listener.onEntitlementsLoaded.
    listener = newListener;
    for (final BillingProvider p : (Collection<BillingProvider>) providers.values()) {
      p.connect(this);
    }
  }

  /**
   * Runs off the calling thread. PurchaseTask reads manager.entitlements, which stays null until
   * ProductFetchTask has finished.
   */
  final void startPurchase(final StoreConnector storeConnector, final EPaperObject appid) {
    final Thread t = new Thread(new PurchaseTask(this, storeConnector, appid));
    t.start();
  }

  /** Start a new purchase. If multiple billing service providers are available, a dialog will be
   * shown for picking one.
   *
   * @param id
   *          the product to buy */
  public final void buy(final EPaperObject id) {
    // More than one connector shows a picker and exactly one starts the purchase directly. With
    // none, nothing happens and no listener is called.
    if (connectors.size() > 1) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.pick_billing_provider);
      final CharSequence[] items = new CharSequence[connectors.size()];
      final StoreConnector[] storeConnectors = new StoreConnector[connectors.size()];
      int j = 0;
      // items and storeConnectors are filled in the same key order, so the dialog index maps
      // straight to its connector.
      for (final String s : (Set<String>) connectors.keySet()) {
        final Provider p = Provider.valueOf(s.toUpperCase());
        storeConnectors[j] = (StoreConnector) connectors.get(s);
        switch (p) {
          case GOOGLE:
            items[j] = activity.getString(R.string.pick_billing_provider_google);
            break;
          case COUPLING:
            items[j] = activity.getString(R.string.pick_billing_provider_coupling);
            break;
          default:
            items[j] = "Unknown billing provider: " + s;
            Log.w("BillingManager", String.format("Unknown billing provider %s", s));
        }
        j++;
      }
      builder.setItems(items, new ConnectorPickListener(this, storeConnectors, id));
      builder.setNegativeButton(android.R.string.cancel, new PickerCancelListener(this));
      final AlertDialog alert = builder.create();
      alert.setOnDismissListener(new PickerDismissListener(this));
      alert.show();
    } else if (!connectors.isEmpty()) {
      // The loop breaks after the first entry, which is the only connector here.
      for (final Iterator it = connectors.values().iterator(); it.hasNext();) {
        final StoreConnector storeConnector = (StoreConnector) it.next();
        Log.d("BillingManager", "Use " + storeConnector + " as storeConnector");
        startPurchase(storeConnector, id);
        break;
      }
    }
  }

  /** Called when the connection with a billing service has been established. Once all providers
   * are connected, this initiates the loading of the products. */
  public final void onServiceConnected(final String name) {
    // Names not registered by createProviders are only logged and do not count toward pending.
    if (providers.containsKey(name)) {
      final Provider p = Provider.valueOf(name.toUpperCase());
      switch (p) {
        case GOOGLE:
          final GoogleBillingServiceConnection c = (GoogleBillingServiceConnection) providers
              .get(name);
          // The connector is built from the connection's service as it is at callback time.
          connectors.put(name,
              new GoogleStoreConnector(c.service, activity.getPackageName(), BillingTypes.INAPP_TYPE));
          break;
        case COUPLING:
          providers.get(name);
          connectors.put(name, new CouplingStoreConnector());
          break;
        default:
          Log.e("BillingManager",
              "Unknown billing provider service connection established: " + name);
      }
      // When it reaches zero the fetch starts. With three providers, the fetch starts on the third
      // callback for a known name.
      pending--;
      if (pending == 0) {
        // The fetch runs on a background thread, so entitlements is still null when this method
        // returns.
        final Thread t = new Thread(new ProductFetchTask(this));
        t.start();// fetch available product list
      }
    } else {
      Log.e("BillingManager", "Unknown service connected: " + name);
    }
  }

  /** Pass on purchase results to all active store connectors.
   *
   * @param requestCode
   *          the request code of the purchase request
   * @param resultCode
   *          the result of the billing handling
   * @param data
   *          the result details */
  public final boolean handleActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    // The first connector that reports the result as handled stops the loop. A BillingException
    // from one connector is logged and the next is tried. entitlements may still be null here.
    for (final Iterator it = connectors.values().iterator(); it.hasNext();) {
      final StoreConnector connector = (StoreConnector) it.next();
      try {
        final boolean handled = connector.handleResult(requestCode, resultCode, data, entitlements);
        if (handled) {
          Log.i("BillingManager", "Purchased product!");
          return true;
        }
      } catch (final BillingException e) {
        Log.e("BillingManager", "Error while handling purchase feedback", e);
      }
    }
    return false;
  }

  /** Checks if the purchase transmitted with the arguments is valid.
   *
   * @param provider
   *          the name of the billing provider
   * @param signedData
   *          a string containing the purchase results
   * @return true if the signature could be verified */
  public final boolean verifyPurchase(final String provider, final String signedData) {
    // Connectors are keyed by the configured name as given, so this only matches names configured
    // in lower case. Unknown providers give false.
    if (connectors.containsKey(provider.toLowerCase())) {
      final StoreConnector c = (StoreConnector) connectors.get(provider.toLowerCase());
      return c.verify(signedData);
    }
    return false;
  }

}
