package de.evmero.epaper.config;

/**
 * Modes in which the config.xml can be loaded.
 */
public final class LoadMode {
	
	/**
	 * String mode uses a string to store the config.xml.
	 */
	public final static int STRING_MODE = 1;

	/**
	 * Stream mode uses a stream to process the config.xml.
	 */
	public final static int STREAM_MODE = 2;

	private static final int[] ALL_MODES = new int[] { STRING_MODE, STREAM_MODE };

	/**
	 * Holds only constants. The class is final and this constructor is protected, so only code in
	 * this package can create one.
	 */
	protected LoadMode() {
	}

}
