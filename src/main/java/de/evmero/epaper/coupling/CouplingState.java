package de.evmero.epaper.coupling;

import android.util.Log;

/** Holds the coupling state for one unique combination of username/password */
public final class CouplingState {
	/** Is coupling active for this combination of username/password */
	boolean active;

	/** Callback to use when coupling state was fetched */
	CouplingCallback callback;

	/** All issues which are available for this username/password */
	String[] issues;

	/** Indicates if the state has been fetched yet */
	boolean fetched = false;

	/** The username for this coupling state */
	String username;

	/** The password for this coupling state */
	String password;

    /** Creates a new coupling state, which will hold all information about a coupling session for a given username/password. */
	public CouplingState(String username, String password, CouplingCallback callback) {
        Log.d("CouplingState", "CouplingState");
		this.username = username;
		this.password = password;
		this.callback = callback;
	}

    /** Raises an exception if the state has not been fetched yet. */
	final void checkFetched() throws CouplingException {
		if (!this.fetched) {
			throw new CouplingException("Http Request has not returned yet. Wait for callback!");
		}
	}

    /** Get all issues for this user.
     *  @throws CouplingException If the object has not been fetched yet.
     */
	public final String[] getIssues() throws CouplingException {
		checkFetched();
		return this.issues;
	}
}
