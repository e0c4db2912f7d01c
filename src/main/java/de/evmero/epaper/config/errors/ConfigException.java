/*
 * Checked exception for config errors that carries only a message.
 */
package de.evmero.epaper.config.errors;

public final class ConfigException extends Exception {
	public ConfigException(String string) {
		super(string);
	}
}
