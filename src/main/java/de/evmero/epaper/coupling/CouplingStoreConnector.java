/*
 * Store connector that sells nothing itself and instead turns the coupling ids held in
 * CouplingSession into ownership. fetchEntitlements marks each ePaper id mapped from a coupling id
 * as owned, but only once the session has been fetched. onStateFetched appends newly fetched
 * issues to the session ids. finishPurchase starts adding an account of the app's type, and
 * completion continues in AccountCreationCallback. purchase and verify always return false.
 */
package de.evmero.epaper.coupling;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.billing2.BillingListener;
import de.evmero.epaper.billing2.Entitlements;
import de.evmero.epaper.billing2.Product;
import de.evmero.epaper.billing2.ProductList;
import de.evmero.epaper.billing2.StoreConnector;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** {@link StoreConnector} implementation which will keep track of coupling status for all user related to the app. */
public final class CouplingStoreConnector implements StoreConnector, CouplingCallback {
	public CouplingStoreConnector() {
		Log.d("CouplingStoreConnector", "CouplingStoreConnector");
	}

	@Override
	public final boolean purchase(String str, EPaperObject project, Entitlements purchaseStatus,
	                              BillingListener listener) {
		return false;
	}

    /** This Billing Connector in case of fetchProductPurchaseStatus will determine which magazines can be used
     * with the users accounts. */
	@Override
	public final Entitlements fetchEntitlements(ProductList list) {
		Log.d("CouplingStoreConnector", "getProductPurchaseStatus" + list);
		// A fresh entitlements object is built on each call, so ownership reflects only the
		// session ids present at that moment.
		BaseEntitlements status = new BaseEntitlements(list);
		if (CouplingSession.fetched) {
			Log.d("CouplingStoreConnector", CouplingSession.username);
			Log.d("CouplingStoreConnector", "" + CouplingSession.couplingIds);
            for (String id : CouplingSession.couplingIds) {
                HashMap magazineIds = list.idsByCouplingId;
                // Each coupling id is translated through the list's idsByCouplingId map before
                // being marked owned.
                String projectId = (String) magazineIds.get(id);
                status.ownedIds.put(projectId, true);
            }
		}
		return status;
	}

    /** Adds the issues of a fetched coupling state to the coupled ids. */
	@Override
	public final void onStateFetched(CouplingState state) {
		int i = 0;
		try {
			String[] stuff = state.getIssues();
			// A null or empty issue list leaves the session ids unchanged.
			if (stuff != null && stuff.length > 0) {
				// Existing ids come first and new issues after. For example, session ids {a, b}
				// and issues {b, c} give the array [a, b, b, c].
				String[] newServices = new String[(stuff.length + CouplingSession.couplingIds.length)];
				int idx = 0;
                for (String existingService : CouplingSession.couplingIds) {
                    newServices[idx++] = existingService;
                }
				while (i < stuff.length) {
                    newServices[idx] = stuff[i];
					idx++;
					i++;
				}
				Set<String> setOfServices = new HashSet<>();
				setOfServices.addAll(Arrays.asList(newServices));
				CouplingSession.couplingIds = (String[]) setOfServices.toArray(new String[setOfServices.size()]);
				CouplingSession.couplingIds = newServices;
			}
		} catch (CouplingException e) {
			Log.e("CouplingStoreConnector", "Could not update available magazines", e);
		}
	}

	@Override
	public final void onStateError(CouplingException e) {
		Log.e("CouplingStoreConnector", "Something went wrong while fetching new magazines", e);
	}

    /** Starts adding an account of the app's account type. */
	@Override
	public final void finishPurchase(Product product, Activity activity) {
		Log.d("CouplingStoreConnector", "purchaseProduct");
		AccountManager mAccountManager = AccountManager.get(activity);
		// The add-account flow asks for the full_access token type and runs the platform's account
		// screens from this activity. The outcome is handled asynchronously by
		// AccountCreationCallback.
		mAccountManager.addAccount(activity.getString(R.string.account_type), "full_access", null, null, activity, new AccountCreationCallback(this, mAccountManager, activity), null);
	}

	@Override
	public final boolean handleResult(int requestCode, int resultCode, Intent data, Entitlements purchaseStatus) {
        // Only request code 1002 with RESULT_OK is claimed. The account name is just logged, and
        // the entitlements are not changed.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            Log.w("CouplingStoreConnector", String.format("%s", data.getStringExtra("authAccount")));
            return true;
        }
        return false;
	}

	@Override
	public final boolean verify(String verifyString) {
		return false;
	}
}
