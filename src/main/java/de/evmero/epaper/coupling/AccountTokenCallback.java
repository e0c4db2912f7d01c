package de.evmero.epaper.coupling;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

/** Fetches the coupling state of a newly added account once its auth token has arrived. */
final class AccountTokenCallback implements AccountManagerCallback<Bundle> {
	final AccountCreationCallback creation;
	final String authAccount;

	AccountTokenCallback(AccountCreationCallback creation, String authAccount) {
		this.creation = creation;
		this.authAccount = authAccount;
	}

	@Override
	public final void run(AccountManagerFuture<Bundle> future) {
		try {
			String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
			CouplingState state = new CouplingState(authAccount, token, creation.connector);
			new Thread(new CouplingStateRequest(state, state)).start();
		} catch (Exception e) {
			creation.connector.onStateError(new CouplingException("Could not get auth token for " + authAccount, e));
		}
	}
}
