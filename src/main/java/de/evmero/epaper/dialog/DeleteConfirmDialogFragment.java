package de.evmero.epaper.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;

/**
 * Confirmation dialog for deleting a magazine.
 *
 */
public final class DeleteConfirmDialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * Listener is activity
     */
    ConfirmDeleteDialogListener listener;
    /**
     * Magazine to display information for
     */
    private EPaperObject magazine;

    /**
     * Creates an empty dialog, as the system does when it recreates it; the magazine then comes
     * from the arguments
     */
    public DeleteConfirmDialogFragment() {
    }

    /**
     * Creates a new dialog fragment
     *
     * @param magazine
     *            Magazine to display information for
     */
    public DeleteConfirmDialogFragment(final EPaperObject magazine) {
        // The dialog text calls displayTitle on the magazine, so it must not be null.
        super();
        this.magazine = magazine;
        final Bundle arguments = new Bundle();
        arguments.putParcelable("magazine", magazine);
        setArguments(arguments);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.DialogFragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement ConfirmDeleteDialogListener; otherwise a
        // ClassCastException naming the activity is rethrown.
        try {
            listener = (ConfirmDeleteDialogListener) activity;
        } catch (final ClassCastException castException) {
            final String st = activity.toString() + " must implement ConfirmDeleteDialogListener";
            Log.e("ConfirmDeleteDialogFragment", st, castException);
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
        if (magazine == null) {
            magazine = getArguments().getParcelable("magazine");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The magazine's display title is the single format argument of the confirmation text.
        builder.setMessage(getResources().getString(R.string.dialog_confirm_delete_text, magazine.displayTitle()));
        builder.setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this));
        // Only the positive button reaches the activity; cancel makes no callback.
        builder.setPositiveButton(R.string.dialog_confirm_delete_button, new DeleteConfirmListener(this));
        return builder.create();
    }
}
