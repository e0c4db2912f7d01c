package de.evmero.epaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.u;

import de.evmero.epaper.config.EPaperObject;

/**
 * Pager adapter that returns a cover fragment for each ePaper.
 */
public final class MagazinePagerAdapter extends u {

    /**
     * Array of ePaper items.
     */
    private EPaperObject[] ePapers;

    public MagazinePagerAdapter(n fm, EPaperObject[] ePapers) {
        super(fm);
        this.ePapers = ePapers;
    }

    /**
     * Creates a new fragment for every call. Its only input is the bundle under key "ePaper".
     */
    @Override
    public final Fragment a(int position) {
        // Parse ePaper object to the pager fragment
        Fragment magazineCoverFragment = new MagazineCoverFragment();
        Bundle b = new Bundle();
        b.putParcelable("ePaper", ePapers[position]);
        // The new fragment is checked with o >= 0 before the bundle goes into q, where
        // MagazineCoverFragment reads "ePaper".
        if (magazineCoverFragment.o >= 0) {
            throw new IllegalStateException("Fragment already active");
        }
        magazineCoverFragment.q = b;
        return magazineCoverFragment;
    }

    @Override
    public final int c() {
        return ePapers.length;
    }

    /**
     * The page title is the title of the ePaper at that position.
     */
    @Override
    public final CharSequence b(int position) {
        return ePapers[position].title;
    }

}
