package de.evmero.epaper.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * The splash picture as a drawable for the start screen's background.
 */
public final class SplashDrawable extends BitmapDrawable {

    /**
     * Decodes the splash picture
     *
     * @param resId   the drawable resource of the picture
     * @param context the context to load the resource from
     */
    public SplashDrawable(int resId, Context context) {
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
