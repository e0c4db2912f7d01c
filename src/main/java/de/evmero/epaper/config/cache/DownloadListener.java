/*
 * Callbacks for download progress and completion, each given an extras Bundle.
 */
package de.evmero.epaper.config.cache;

import android.os.Bundle;

public interface DownloadListener {
	public void onComplete(Bundle extras);
	public void onProgress(float donePercent, Bundle extras);
}
