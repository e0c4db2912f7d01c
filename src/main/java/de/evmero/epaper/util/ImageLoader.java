package de.evmero.epaper.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads cover thumbnails off the UI thread and keeps them as PNG files in a folder under the
 * app's cache dir, where {@link BackgroundImageCleaner} removes them.
 */
public final class ImageLoader {

    /**
     * The folder holding the thumbnails
     */
    private static File cacheDir;

    private ImageLoader() {
    }

    /**
     * Set up the thumbnail folder
     *
     * @param name    the folder's name under the cache dir
     * @param context the context to get the cache dir from
     */
    public static void initCache(String name, Context context) {
        cacheDir = new File(context.getCacheDir(), name);
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            Log.w("ImageLoader", "Could not create thumbnail folder " + cacheDir);
        }
    }

    /**
     * Load the thumbnail of an image into a view on a background thread
     *
     * @param file      the image file
     * @param imageView the view to show the thumbnail
     * @param resources the resources for the drawable
     * @param width     the thumbnail's width in pixels
     * @param height    the thumbnail's height in pixels
     */
    public static void loadThumbnail(File file, ImageView imageView, Resources resources, int width, int height) {
        new Thread(new ThumbnailTask(file, new File(cacheDir, file.getName() + ".png"), imageView, resources, width, height)).start();
    }

    /**
     * Reads the cached thumbnail or makes it from the image, then posts it to the view.
     */
    private static final class ThumbnailTask implements Runnable {
        final File file;
        final File thumb;
        final ImageView imageView;
        final Resources resources;
        final int width;
        final int height;

        ThumbnailTask(File file, File thumb, ImageView imageView, Resources resources, int width, int height) {
            this.file = file;
            this.thumb = thumb;
            this.imageView = imageView;
            this.resources = resources;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            Bitmap bitmap = thumb.exists() ? BitmapFactory.decodeFile(thumb.getAbsolutePath()) : null;
            if (bitmap == null) {
                Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (image == null) {
                    Log.w("ImageLoader", "Could not decode " + file);
                    return;
                }
                // Scale to fit the thumbnail size, keeping the aspect ratio
                float scale = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
                bitmap = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                        Math.max(1, Math.round(image.getHeight() * scale)), true);
                try {
                    // Written aside and renamed, so a load running at the same time never reads half a file
                    File part = new File(thumb.getPath() + "." + Thread.currentThread().getId());
                    FileOutputStream out = new FileOutputStream(part);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    if (!part.renameTo(thumb)) {
                        Log.w("ImageLoader", "Could not cache thumbnail " + thumb);
                    }
                } catch (IOException e) {
                    Log.w("ImageLoader", "Could not cache thumbnail " + thumb, e);
                }
            }
            imageView.post(new ThumbnailSetTask(imageView, new BitmapDrawable(resources, bitmap)));
        }
    }

    /**
     * Sets the thumbnail on the view in the UI thread.
     */
    private static final class ThumbnailSetTask implements Runnable {
        final ImageView imageView;
        final BitmapDrawable drawable;

        ThumbnailSetTask(ImageView imageView, BitmapDrawable drawable) {
            this.imageView = imageView;
            this.drawable = drawable;
        }

        @Override
        public void run() {
            imageView.setImageDrawable(drawable);
        }
    }
}
