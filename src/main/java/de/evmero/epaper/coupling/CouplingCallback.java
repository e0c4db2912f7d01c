package de.evmero.epaper.coupling;

/** Callback for the result of a coupling state request. */
public interface CouplingCallback {

	/** The state has been fetched from the coupling service. */
	void onStateFetched(CouplingState state);

	/** The state could not be fetched. */
	void onStateError(CouplingException e);
}
