/*
 * Runs when the account manager finishes adding an account. It reads the new account's name from
 * the result and finds the account of the app's type with that name. It then requests a
 * full_access auth token for it, handing the answer to AccountTokenCallback. Any failure,
 * including a cancelled or failed add, is only logged.
 */
package de.evmero.epaper.coupling;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import de.fahrradnews.magazin.R;

final class AccountCreationCallback implements AccountManagerCallback<Bundle> {
	final AccountManager accountManager;
	final Activity activity;
    final CouplingStoreConnector connector;

	AccountCreationCallback(CouplingStoreConnector couplingStoreConnector, AccountManager mAccountManager, Activity activity) {
        connector = couplingStoreConnector;
		accountManager = mAccountManager;
		this.activity = activity;
	}

	@Override
	public final void run(AccountManagerFuture<Bundle> future) {
		try {
			Account[] accounts;
			String authAccount = ((Bundle) future.getResult()).getString("authAccount");
            accounts = this.accountManager.getAccountsByType(this.activity.getString(R.string.account_type));
            // Only the first account with a matching name is used. If none matches, nothing
            // further happens.
            for (Account account : accounts) {
                if (account.name.equals(authAccount)) {
                    this.accountManager.getAuthToken(account, "full_access", null, this.activity, new AccountTokenCallback(this, authAccount), null);
                    return;
                }
            }
		} catch (Exception mException) {
			Log.e("CouplingStoreConnector", "Could no start account creation", mException);
		}
	}
}
