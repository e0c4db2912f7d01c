package de.evmero.epaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.cache.CoverFetcher;

/**
 * Fragment showing the cover of a single magazine.
 */
public final class MagazineCoverFragment extends Fragment {
	private View rootView;

	/**
	 * The cover object.
	 */
	CoverFetcher coverObject;

	/**
	 * Written by the load thread and read on the UI thread. It is null until loading finishes or
	 * when decoding fails.
	 */
	Bitmap coverBitmap;

	@Override
	public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle savedInstanceState) {
		rootView = li.inflate(R.layout.fragment_magazine, vg,
				false);

		// Get ePaper object from fragment arguments
		EPaperObject ePaper = (EPaperObject) getArguments().getParcelable("ePaper");

		// Create cover cache object in device file dir
		coverObject = new CoverFetcher(ePaper, vg.getContext().getFilesDir());

		// Set cover image background
		ImageView coverImageView = (ImageView) rootView.findViewById(R.id.magazineCoverImage);
		// Read once here and kept by the click listener for showing the dialog.
		android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Load cover image in a background thread
		Thread imageLoadThread = new Thread(new CoverImageLoadTask(this, coverImageView));
		// The task stores coverBitmap on this fragment and then posts it to the image view.
		imageLoadThread.start();

		coverImageView.setOnClickListener(new CoverClickListener(this, ePaper, fragmentManager));

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Update view if pager item is selected
		ImageView coverImageView = (ImageView) rootView.findViewById(R.id.magazineCoverImage);
		// Reapplies coverBitmap. If the load thread has not finished yet, the value set here can
		// still be null.
		coverImageView.post(new CoverFragmentSetTask(this, coverImageView));
	}
}
