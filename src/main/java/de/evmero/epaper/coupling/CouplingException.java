package de.evmero.epaper.coupling;

/** Signals problems while fetching the coupling state. */
public final class CouplingException extends Exception {

	public CouplingException(String msg) {
		super(msg);
	}

	public CouplingException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
