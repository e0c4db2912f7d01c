/*
 * Runs on the UI thread, posted from MagazineCoverFragment.onResume, and shows whatever bitmap the
 * fragment holds at that moment, which is null if the background load hasn't finished.
 */
package de.evmero.epaper;

import android.widget.ImageView;

/**
 * Update view ui thread runnable.
 */
final class CoverFragmentSetTask implements Runnable {
    final MagazineCoverFragment fragment;
    final ImageView imageView;

    CoverFragmentSetTask(MagazineCoverFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.setImageBitmap(fragment.coverBitmap);
    }
}
