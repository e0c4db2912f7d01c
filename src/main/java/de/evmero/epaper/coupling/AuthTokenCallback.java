package de.evmero.epaper.coupling;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.util.Log;

/** Fetches the coupling state of an account once its auth token has arrived. */
final class AuthTokenCallback implements AccountManagerCallback<Bundle> {
	final CouplingServiceConnection connection;
	final int index;
	final Account account;

	AuthTokenCallback(CouplingServiceConnection connection, int index, Account account) {
		this.connection = connection;
		this.index = index;
		this.account = account;
	}

	@Override
	public final void run(AccountManagerFuture<Bundle> future) {
		try {
			String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
			Log.d("CouplingServiceConnection", String.format("Got token for account %d: %s", index, account.name));
			CouplingState state = new CouplingState(account.name, token, connection);
			new Thread(new CouplingStateRequest(state, state)).start();
		} catch (Exception e) {
			connection.onStateError(new CouplingException("Could not get auth token for " + account.name, e));
		}
	}
}
