/*
 * Passes only page selections from the magazine view pager to MagazineActivity.onPageSelected.
 */
package de.evmero.epaper;

import android.support.v4.view.ViewPager;

/**
 * Page change listener for magazine view pager.
 */
final class MagazinePageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * The base activity.
     */
    final MagazineActivity activity;

    MagazinePageChangeListener(MagazineActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll offsets and scroll state changes are ignored.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        activity.onPageSelected(position);
    }
}
