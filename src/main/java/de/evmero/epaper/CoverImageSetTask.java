package de.evmero.epaper;

/**
 * Helper class for setting the cover image in the ui thread.
 */
final class CoverImageSetTask implements Runnable {
    final CoverImageLoadTask task;

    CoverImageSetTask(CoverImageLoadTask task) {
        this.task = task;
    }

    /**
     * Reads the bitmap from the fragment, not a copy held by this task.
     */
    @Override
    public final void run() {
        task.imageView.setImageBitmap(task.fragment.coverBitmap);
    }
}
