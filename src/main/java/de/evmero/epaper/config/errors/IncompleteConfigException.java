/*
 * Checked exception that EPaperBuilder throws when fewer than 19 fields are set.
 */
package de.evmero.epaper.config.errors;

public final class IncompleteConfigException extends Exception {
	public IncompleteConfigException(String string) {super(string);}
}
