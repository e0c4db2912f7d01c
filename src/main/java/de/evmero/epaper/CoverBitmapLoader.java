package de.evmero.epaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import de.evmero.epaper.config.cache.CoverFetcher;

/**
 * Helper class for loading a bitmap and set it on an image view in detail view.
 */
final class CoverBitmapLoader implements Runnable {
    /**
     * Original activity.
     */
    final MagazineDetailActivity activity;
    /**
     * The cover cache object.
     */
    final CoverFetcher coverObject;
    /**
     * The image view.
     */
    final ImageView imageView;

    /**
     * Create image load task.
     *
     * @param activity original activity
     * @param coverObject   cover object
     * @param imageView image view
     */
    CoverBitmapLoader(MagazineDetailActivity activity, CoverFetcher coverObject, ImageView imageView) {
        this.activity = activity;
        this.coverObject = coverObject;
        this.imageView = imageView;
    }

	/**
	 * Decodes on the calling thread, then posts the result to the image view's thread. A missing
	 * or undecodable file yields null, which is posted too.
	 */
	@Override
    public final void run() {
        Bitmap coverBmp = BitmapFactory.decodeFile(coverObject.getCacheFile().getAbsolutePath());
        imageView.post(new CoverBitmapPoster(this, coverBmp));
    }
}
