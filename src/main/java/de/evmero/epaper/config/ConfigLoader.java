/*
 * Fetches the remote config.xml over HTTP, either as an open stream or as a whole UTF-8 string,
 * depending on the load mode fixed at construction. Each method rejects a null URL or the opposite
 * mode with a ConfigParseException. Network failures are only logged, so callers get null from
 * openStream or an empty string from loadString and must check for those.
 */
package de.evmero.epaper.config;

import android.util.Log;

import de.evmero.epaper.config.errors.ConfigParseException;
import de.evmero.epaper.net.HttpFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads the config.xml
 */
public final class ConfigLoader {

	private String url;
	private int loadMode;
	
	public ConfigLoader(String url, int loadMode) {
		this.url = url;
		this.loadMode = loadMode;
	}	
	
	/**
	 * Opens a stream for the config.xml
	 * 
	 * @return InputStream the stream
	 * @throws ConfigParseException
	 */
	public final InputStream openStream() throws ConfigParseException {
        if (url == null) throw new ConfigParseException("No url given");
        // Only STRING_MODE is rejected here, so any other int value reaches the fetch.
        if (loadMode == LoadMode.STRING_MODE) throw new ConfigParseException("Wrong load mode");

        InputStream configStream = null;
        HttpFetcher fetcher = new HttpFetcher();

		try {
			configStream = fetcher.openStream(url);
		} catch (MalformedURLException e) {
			Log.e("ConfigLoader", "Invalid Config URL: " + url, e);
		} catch (IOException e) {
			Log.e("ConfigLoader", "Could not open config stream: " + url, e);
		}

        // Null when the fetch threw; ConfigParser closes a stream it is given once parsing ends.
        return configStream;
	}

	/**
	 * Loads the config.xml into a string
	 * 
	 * @return String the content, empty on error
	 * @throws ConfigParseException
	 */
	public final String loadString() throws ConfigParseException {
        if (url == null) throw new ConfigParseException("No url given");
        if (loadMode == LoadMode.STREAM_MODE) throw new ConfigParseException("Wrong load mode");

        String configString = "";

        try {
        	HttpFetcher fetcher = new HttpFetcher();
        	
        	Log.d("HTTPFetcher", "Load string (get) " + url);
			URL location = new URL(url);
			byte[] fileBytes = fetcher.readBytes(location);

			// The bytes are always decoded as UTF-8, whatever the response declares.
			configString = new String(fileBytes, "UTF-8");
					
			Log.d("ConfigLoader", String.format("Loaded config.xml (size: %d)",
                configString.length()));
		} catch (MalformedURLException e) {
			Log.e("ConfigLoader", "Invalid Config URL: " + url, e);
		} catch (IOException e) {
			Log.e("ConfigLoader", "Error while loading config file from: " + url, e);
		}

        return configString;
	}
}
