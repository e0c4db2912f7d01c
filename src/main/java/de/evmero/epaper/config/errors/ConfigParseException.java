/*
 * Checked exception for config parse errors; toString prefixes the message with "Error during
 * config parsing: ".
 */
package de.evmero.epaper.config.errors;

public final class ConfigParseException extends Exception {
	public ConfigParseException(String string) {
		super(string);
	}

	@Override
	public final String toString() {
		return String.format("Error during config parsing: %s", getMessage());
	}

}
