package de.evmero.epaper.coupling;

import android.accounts.Account;

/** The coupling state of the app's accounts, shared by the coupling connection and store. */
public final class CouplingSession {
	/** The coupling ids of all issues the accounts may read */
	static String[] couplingIds = new String[0];

	/** Set once a coupling state has been fetched */
	static boolean fetched = false;

	/** The name of the default account */
	static String username;

	/** The default account */
	static Account account;

	private CouplingSession() {
	}
}
