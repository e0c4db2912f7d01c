package de.evmero.epaper.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Removes the cached images that {@link ImageLoader} keeps in folders under the app's cache dir.
 */
public final class BackgroundImageCleaner {

    private final Context context;

    public BackgroundImageCleaner(Context context) {
        this.context = context;
    }

    /**
     * Delete every cached PNG image in the folders of the cache dir
     */
    public void clean() {
        File[] folders = context.getCacheDir().listFiles();
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            File[] images = folder.listFiles();
            if (images == null) {
                continue;
            }
            for (File image : images) {
                if (image.getName().endsWith(".png") && !image.delete()) {
                    Log.w("BackgroundImageCleaner", "Could not delete " + image);
                }
            }
        }
    }
}
