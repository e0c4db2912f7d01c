/*
 * Downloads an epaper's cover from coverUrl into a cache directory as "c_" plus the epaper's name,
 * only when that file does not exist yet. download checks that the resolved path lies inside the
 * directory before writing; getCacheFile returns the same path without that check.
 */
package de.evmero.epaper.config.cache;

import android.util.Log;

import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.net.HttpFetcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CoverFetcher {

	private File directory;
	private EPaperObject epaper;
	
	public CoverFetcher(EPaperObject e, File directory) {
		epaper = e;
		this.directory = directory;
	}
	
	private String cacheFileName() {
		return "c_" + epaper.name; 
	}
	
	/**
	 * The separator is appended so a sibling such as cache2 does not pass as inside cache; a name
	 * like a/../../x resolves outside the directory and throws.
	 */
	private File resolveCacheFile() throws IOException {
		File file = new File(directory, cacheFileName());
		String base = directory.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Cover cache file outside of cache directory: " + epaper.name);
		}
		return file;
	}
	
	public final void download() throws IOException {
		File file = resolveCacheFile();

		Log.d("CoverFileFetcher", String.format("Checking for cover of %s at %s", epaper, file.toString()));
		// Any existing file counts as cached, whatever its content.
		if (! file.exists()) {
			HttpFetcher http = new HttpFetcher();
			InputStream is = http.openStream(epaper.coverUrl.toExternalForm());
			OutputStream sink = new BufferedOutputStream( new FileOutputStream(file));
			byte [] buffer = new byte[1024];
			int read_total = 0;
			int read_chunk;
			try {
				while ((read_chunk = is.read(buffer)) != -1) {
					read_total = read_total + read_chunk;
					sink.write(buffer, 0, read_chunk);
				}
			} catch (IOException e) {
				// A partial file would count as cached and never be fetched again.
				file.delete();
				throw e;
			} finally {
				// Closing sink also flushes the buffered bytes to the file.
				is.close();
				sink.close();
			}
			Log.d("CoverFileFetcher", String.format("Loaded %d bytes for %s", read_total, epaper.coverUrl.toExternalForm()));
		}
	}
	
	public final File getCacheFile() {
		return new File(directory,  cacheFileName()); 
	}
}
