package de.evmero.epaper;

import android.graphics.Bitmap;

/**
 * Helper class for setting a cover bitmap on a image view in the UI thread.
 */
final class CoverBitmapPoster implements Runnable {
    /**
     * Original loader.
     */
    final CoverBitmapLoader loader;
    /**
     * The bitmap.
     */
    final Bitmap bitmap;

    /**
     * Create runnable instance for set the bitmap on image view.
     *
     * @param loader original loader
     * @param bitmap  bitmap
     */
    CoverBitmapPoster(CoverBitmapLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

	/**
	 * Runs through the image view's post. A null bitmap leaves the view without an image.
	 */
	@Override
    public final void run() {
        loader.imageView.setImageBitmap(bitmap);
    }
}
