/*
 * Feeds the kiosk grid with one ImageView per ePaper cover, each sized to a fixed thumbnail box.
 * The box is given in dp in integer resources and converted to pixels once in the constructor.
 * getView builds or reuses a view, finds the cover's cache file through CoverFetcher and hands the
 * file to ImageLoader. ImageLoader scales the image to the box. The ImageLoader cache is set up at
 * construction, before the grid asks for any view.
 */
package de.evmero.epaper;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.cache.CoverFetcher;
import de.evmero.epaper.util.ImageLoader;

/**
 * Adapter for magazine cover grid view.
 */
public final class EPaperGridAdapter extends BaseAdapter {
    /**
     * Application context for get application files dir.
     */
    Context context;
    /**
     * Array of covers.
     */
    EPaperObject[] covers;
    /**
     * Thumb cover width in pixels.
     */
    float coverWidth;
    /**
     * Thumb cover height in pixels.
     */
    float coverHeight;

    /**
     * Create cover grid adapter instance.
     *
     * @param context app context
     * @param covers  array of covers
     */
    EPaperGridAdapter(Context context, EPaperObject[] covers) {
        this.context = context;
        this.covers = covers;
        // Display metrics come from the system resources rather than from the passed context, so
        // the dp conversion uses the system's density.
        Resources res = Resources.getSystem();
        int coverWidthPx = context.getResources().getInteger(R.integer.kiosk_cover_width);
        int coverHeightPx = context.getResources().getInteger(R.integer.kiosk_cover_height);
        // With COMPLEX_UNIT_DIP the value is multiplied by the density, e.g. 120 dp at density 2.0
        // gives 240.0 px.
        this.coverWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, coverWidthPx, res.getDisplayMetrics());
        this.coverHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, coverHeightPx, res.getDisplayMetrics());
        // Runs on every adapter construction and names the thumbnail cache used by loadThumbnail
        // below.
        ImageLoader.initCache("kiosk_thumbs", context);
    }

    @Override
    public final View getView(int position, View v, ViewGroup vg) {
        ImageView imageView;
        // A null convertView means nothing can be reused; a non-null one is taken to be an
        // ImageView built here earlier.
        if (v == null) {
            imageView = new ImageView(context);
            // The float sizes are truncated by the int cast, e.g. 240.75 px becomes 240.
            imageView.setLayoutParams(new AbsListView.LayoutParams((int) coverWidth, (int) coverHeight));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = (ImageView) v;
        }

        // Load cover thumbnail from its cache file
        CoverFetcher coverFetcher = new CoverFetcher(covers[position], context.getFilesDir());
        // The thumbnail is decoded at the same truncated box size the view was given.
        ImageLoader.loadThumbnail(coverFetcher.getCacheFile(), imageView, context.getResources(), (int) coverWidth, (int) coverHeight);

        return imageView;
    }

    @Override
    public final int getCount() {
        return covers.length;
    }

    @Override
    public final Object getItem(int position) {
        // No item objects or ids are exposed; the position alone identifies a cover.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }
}
