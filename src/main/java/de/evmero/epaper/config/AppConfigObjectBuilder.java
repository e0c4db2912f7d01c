package de.evmero.epaper.config;

import de.evmero.epaper.config.errors.ConfigException;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Helper class to build an AppConfigObject.
 */
public final class AppConfigObjectBuilder {

	/**
	 * Number of settings to change in an AppConfigObject.
	 */
	private static final int CONFIGURABLE_FIELDS = 5;
	
	/**
	 * Names of the fields marked as set. Being a HashSet, marking the same name twice counts once.
	 */
	private HashSet<String> configuredFields;
	
	/**
	 * The AppConfigObject this builder builds.
	 */
	public AppConfigObject config;
	
	/**
	 * This constructs a new AppConfigObjectBuilder.
	 */
	public AppConfigObjectBuilder() {
		config = new AppConfigObject();
		configuredFields = new HashSet<String>(CONFIGURABLE_FIELDS);
	}
	
	/**
	 * This constructs a new AppConfigObjectBuilder.
	 */
	public AppConfigObjectBuilder(AppConfigObject appConfigObject) {
		// Fills the given instance in place and starts with no fields marked, whatever that
		// instance already holds.
		config = appConfigObject;
		configuredFields = new HashSet<String>(CONFIGURABLE_FIELDS);
	}

	/**
	 * Sets the name of the app to the given String.
	 * 
	 * @param name
	 * @return the same builder
	 */
	public final AppConfigObjectBuilder setName(String name) {
		config.name = name;
		markFieldSet("name");
        return this;
	}
	
	/**
	 * Decides, if the app should launch in kiosk mode.
	 * 
	 * @param kiosk TRUE if the app should launch in kiosk mode
	 * @return the same builder
	 */
	public final AppConfigObjectBuilder setKiosk(boolean kiosk) {
		config.kiosk = kiosk;
		markFieldSet("kiosk");
		return this;
	}

	final void checkAllFieldsSet() throws ConfigException {
		// Compares only the count of distinct names with CONFIGURABLE_FIELDS (5); which names were
		// marked is not checked.
		if (configuredFields.size() != CONFIGURABLE_FIELDS) {
			String set = "";
			Iterator<String> iter = configuredFields.iterator();
			
			while (iter.hasNext()) {
				set += iter.next() + " ";
			}
			
			throw new ConfigException(String.format("Not all fields configured: %d of %d fields! (%s)", 
				configuredFields.size(), CONFIGURABLE_FIELDS, set));
		}
	}
	
	public final void markFieldSet(String field) {
		configuredFields.add(field);
	}
	
	/**
	 * Returns the same instance the builder fills, not a copy, so later setter calls still change
	 * it.
	 */
	public final AppConfigObject build() throws ConfigException {
		checkAllFieldsSet();
		return config;
	}
}
