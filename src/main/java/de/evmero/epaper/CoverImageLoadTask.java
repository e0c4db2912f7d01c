package de.evmero.epaper;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

/**
 * Helper class for loading a background image.
 */
final class CoverImageLoadTask implements Runnable {
    /**
     * Original fragment.
     */
    final MagazineCoverFragment fragment;
    /**
     * Preview image view.
     */
    final ImageView imageView;

    /**
     * Create new task instance.
     *
     * @param fragment original fragment
     * @param imageView image view
     */
    CoverImageLoadTask(MagazineCoverFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    /**
     * The bitmap is stored on the fragment before posting, so CoverImageSetTask and a later onResume()
     * both read the same value. It is null if decoding fails.
     */
    @Override
    public void run() {
        fragment.coverBitmap = BitmapFactory.decodeFile(fragment.coverObject.getCacheFile().getAbsolutePath());
        Log.d("MagazineFragment", "Loading cover file: " + fragment.coverObject.getCacheFile().getAbsolutePath());
        imageView.post(new CoverImageSetTask(this));
    }
}
