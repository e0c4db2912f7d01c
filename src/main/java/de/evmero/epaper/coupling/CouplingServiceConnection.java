/*
 * Billing provider that fetches coupling information for every account of the app's account type
 * and publishes the combined result in CouplingSession. connect stores the manager, records the
 * first account as the session user, and requests a full_access auth token for each account.
 * Per-account answers come back through onStateFetched or onStateError. A pending counter tracks
 * outstanding answers. When it reaches zero, deliverResult writes the deduplicated issue ids and
 * tells the manager the "coupling" provider is connected.
 */
package de.evmero.epaper.coupling;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.util.Log;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.billing2.BillingManager;
import de.evmero.epaper.billing2.BillingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Coupling service implementation. Fetches the coupling state for all accounts of the app's account type. */
public final class CouplingServiceConnection implements CouplingCallback, BillingProvider {
    private AccountManager accountManager;
    private String accountType;
    private Activity activity;
    private BillingManager callback;
    private ArrayList couplingItems;
    private int pendingRequests;

    public CouplingServiceConnection(Activity activity) {
        Log.d("CouplingServiceConnection", "CouplingServiceConnection");
        this.accountManager = AccountManager.get(activity);
        this.accountType = activity.getString(R.string.account_type);
        this.activity = activity;
    }

    /**
     * Duplicates across accounts are removed through a HashSet, so the resulting order of
     * couplingIds is unspecified. With no collected list, the ids become an empty array.
     */
    private void deliverResult() {
        if (this.couplingItems != null) {
            Set<String> setOfServices = new HashSet<>();
            setOfServices.addAll(this.couplingItems);
            CouplingSession.couplingIds = (String[]) setOfServices.toArray(new String[setOfServices.size()]);
        } else {
            CouplingSession.couplingIds = new String[0];
        }
        this.callback.onServiceConnected("coupling");
    }

    @Override
    public final void stop() {
        if (this.callback != null) {
            this.callback = null;
        }
    }

    @Override
    public final void onStateFetched(CouplingState state) {
        Log.d("CouplingServiceConnection", "done");
        // The counter is decremented before the state is checked, so a state that fails
        // checkFetched still counts as answered.
        this.pendingRequests--;
        try {
            state.checkFetched();
            // Issues are collected only from accounts whose coupling is active. fetched becomes
            // true as soon as any account is active.
            if (state.active) {
                CouplingSession.fetched = true;
                Collections.addAll(this.couplingItems, state.getIssues());
            }
        } catch (CouplingException e) {
            Log.e("CouplingServiceConnection", "Error while getting coupling state", e);
        }
        // Only the last outstanding answer triggers delivery, whether it arrives here or through
        // onStateError.
        if (this.pendingRequests == 0) {
            deliverResult();
        }
    }

    @Override
    public final void onStateError(CouplingException e) {
        Log.e("CouplingServiceConnection", "Error while getting coupling state", e);
        this.pendingRequests--;
        if (this.pendingRequests == 0) {
            deliverResult();
        }
    }

    @Override
    public final void connect(BillingManager callback) {
        Log.d("CouplingServiceConnection", "start");
        this.callback = callback;
        Log.d("CouplingServiceConnection", "retrieveAccounts");
        Account[] accounts = this.accountManager.getAccountsByType(this.accountType);
        // The first account becomes the session user, but states are requested for all accounts.
        if (accounts.length > 0) {
            Account defaultAccount = accounts[0];
            CouplingSession.username = defaultAccount.name;
            CouplingSession.account = defaultAccount;
            this.couplingItems = new ArrayList();
            // The counter is set to the full account count before any request starts, so an early
            // answer cannot bring it to zero too soon.
            this.pendingRequests = accounts.length;
            for (int i = 0; i < this.pendingRequests; i++) {
                Account account = accounts[i];
                Log.d("CouplingServiceConnection", "retrieveAccount: " + account.name);
                // Each request gets its own AuthTokenCallback carrying this connection, the
                // account's index and the account.
                this.accountManager.getAuthToken(account, "full_access", null, this.activity, new AuthTokenCallback(this, i, account), null);
            }
            return;
        }
        // With no accounts there is nothing to wait for, so an empty result is delivered
        // immediately.
        CouplingSession.fetched = false;
        CouplingSession.couplingIds = new String[0];
        deliverResult();
    }
}
