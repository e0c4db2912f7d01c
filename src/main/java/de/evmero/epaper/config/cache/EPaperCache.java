/*
 * Holds an epaper with its directory, plus extras and listener fields left null by the
 * constructor, and checks for the name.epd and name.ep files there.
 */
package de.evmero.epaper.config.cache;

import android.os.Bundle;

import de.evmero.epaper.config.EPaperObject;

import java.io.File;

public final class EPaperCache {
	public EPaperObject epaper;
	public File directory;
	public Bundle extras;
	public DownloadListener listener;
	
	public EPaperCache(EPaperObject eo, File dir) {
		epaper = eo;
		directory = dir;
	}
	
	public final boolean hasEpdFile() {
		File epd =  new File(directory, String.format("%s.epd", epaper.name));
		return epd.exists();
	}
	
	public final boolean hasEpFile() {
		File ep =  new File(directory, String.format("%s.ep", epaper.name));
		return ep.exists();
	}
}
