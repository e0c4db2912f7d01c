package de.evmero.epaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.evmero.epaper.config.EPaperObject;

/**
 * Pager adapter that returns a cover fragment for each ePaper.
 */
public final class MagazinePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Array of ePaper items.
     */
    private EPaperObject[] ePapers;

    public MagazinePagerAdapter(FragmentManager fm, EPaperObject[] ePapers) {
        super(fm);
        this.ePapers = ePapers;
    }

    /**
     * Creates a new fragment for every call. Its only input is the bundle under key "ePaper".
     */
    @Override
    public final Fragment getItem(int position) {
        // Parse ePaper object to the pager fragment
        Fragment magazineCoverFragment = new MagazineCoverFragment();
        Bundle b = new Bundle();
        b.putParcelable("ePaper", ePapers[position]);
        // The bundle becomes the fragment's arguments, where MagazineCoverFragment reads "ePaper".
        magazineCoverFragment.setArguments(b);
        return magazineCoverFragment;
    }

    @Override
    public final int getCount() {
        return ePapers.length;
    }

    /**
     * The page title is the title of the ePaper at that position.
     */
    @Override
    public final CharSequence getPageTitle(int position) {
        return ePapers[position].title;
    }

}
