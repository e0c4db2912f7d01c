/*
 * Shows an alert with the magazine's archive size and asks whether to download it. The magazine is
 * also stored as a parcelable argument so that an instance recreated through the empty constructor
 * can read it back in onCreateDialog. onAttach binds the host activity as the
 * DownloadDialogListener, and the positive button then reaches its onDownloadConfirmed through
 * DownloadConfirmListener.
 */
package de.evmero.epaper.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.util.SizeFormatter;

/**
 * Dialog to inform about download size
 *
 */
public final class DownloadDialogFragment extends android.support.v4.app.DialogFragment {
    /**
     * Listener
     */
    DownloadDialogListener listener;
    /**
     * Magazine to download
     */
    private EPaperObject magazine;

    /**
     * Creates an empty dialog, as the system does when it recreates it; the magazine then comes
     * from the arguments
     */
    public DownloadDialogFragment() {
    }

    /**
     * Creates a new download dialog
     *
     * @param magazine
     *            Magazine to download
     */
    public DownloadDialogFragment(final EPaperObject magazine) {
        super();
        this.magazine = magazine;
        // Saved under the key "magazine", the same key onCreateDialog reads when the field is
        // null.
        final Bundle arguments = new Bundle();
        arguments.putParcelable("magazine", magazine);
        setArguments(arguments);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, when the fragment is
            // attached, rather than later on a button tap.
            listener = (DownloadDialogListener) activity;
        } catch (final ClassCastException classCastException) {
            final String st = activity.toString() + " must implement DownloadDialogListener!";
            Log.e("DownloadDialogFragment", st);
            throw new ClassCastException(st);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The field is null only after the no-argument constructor, so the magazine is restored
        // from the arguments.
        if (magazine == null) {
            magazine = getArguments().getParcelable("magazine");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // archiveSize is formatted by SizeFormatter and placed into the resource format string.
        builder.setMessage(String.format(getString(R.string.dialog_download_message), SizeFormatter.formatSize(magazine.archiveSize)))
                .setPositiveButton(R.string.dialog_button_download, new DownloadConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new DownloadCancelListener(this));
        return builder.create();
    }

}
