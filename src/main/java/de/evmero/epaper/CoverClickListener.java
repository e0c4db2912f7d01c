package de.evmero.epaper;

import android.support.v4.app.FragmentManager;
import android.view.View;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.dialog.MagazineActionDialogFragment;

/**
 * Click listener for edition download in a magazine cover fragment.
 */
final class CoverClickListener implements View.OnClickListener {
    /**
     * ePaper object.
     */
    final EPaperObject ePaper;
    /**
     * Original fragment.
     */
    final MagazineCoverFragment fragment;
    /**
     * Fragment manager from original activity.
     */
    final FragmentManager fragmentManager;

    CoverClickListener(MagazineCoverFragment fragment, EPaperObject ePaper, FragmentManager fragmentManager) {
        this.fragment = fragment;
        this.ePaper = ePaper;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Every click creates and shows a new dialog tagged "MagazineActionDialogFragment". The folder
     * argument is taken from fragment.getString(R.string.download_folder) at click time.
     */
    @Override
    public void onClick(View view) {
        // Request action from user
        MagazineActionDialogFragment dialog = new MagazineActionDialogFragment(ePaper, fragment.getString(R.string.download_folder));
        dialog.show(fragmentManager, "MagazineActionDialogFragment");
    }
}
