package de.evmero.epaper.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Build;
import android.util.Log;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;

import java.util.ArrayList;

/**
 * Dialog to choose what to do with a magazine.
 *
 */
public final class MagazineActionDialogFragment extends android.support.v4.app.DialogFragment {
    /**
     * Listener is the activity
     */
    MagazineActionListener listener;
    /**
     * If magazine is currently downloading
     */
    boolean downloading;
    /**
     * Magazine that has been clicked
     */
    private EPaperObject magazine;
    /**
     * If has been downloaded
     */
    boolean downloaded;
    /**
     * Lock guarding the loaded state
     */
    final Object lock = new Object();
    /**
     * If still loading
     */
    boolean loading = true;

    /**
     * Creates an empty dialog, as the system does when it recreates it; the magazine and the
     * folder then come from the arguments
     */
    public MagazineActionDialogFragment() {
    }

    /**
     * Creates a new dialog and loads the offline state in the background
     *
     */
    public MagazineActionDialogFragment(final EPaperObject magazine, final String downloadFolder) {
        super();
        this.magazine = magazine;
        final Bundle arguments = new Bundle();
        arguments.putParcelable("magazine", magazine);
        arguments.putString("downloadFolder", downloadFolder);
        setArguments(arguments);
        // The offline state is read on its own thread; onCreateDialog blocks on lock until that thread clears
        // loading.
        new Thread(new OfflineStateLoader(this, magazine, downloadFolder)).start();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.DialogFragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MagazineActionListener) activity;
        } catch (final ClassCastException classCastException) {
            final String c = activity.toString() + " should implement MagazineActionDialogFragmentListener!";
            Log.e("MagazineActionDialogFragment", c);
            throw new ClassCastException(c);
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
            // Recreated by the system: the offline state is loaded again
            magazine = getArguments().getParcelable("magazine");
            new Thread(new OfflineStateLoader(this, magazine, getArguments().getString("downloadFolder"))).start();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(magazine.title);
        // The while loop re-checks loading after every wakeup, so a spurious wakeup or a logged
        // interrupt keeps waiting until OfflineStateLoader calls notifyAll.
        synchronized (lock) {
            while (loading) {
                try {
                    lock.wait();
                } catch (final InterruptedException interruptedException) {
                    Log.i("MagazineActionDialogFragment", "Waiting for lock");
                }
            }
            // Determine actions
            final ArrayList<MagazineAction> actions = new ArrayList<MagazineAction>(6);
            // Locked magazines ask the activity about authorization; without it only Preview and
            // Purchase are offered.
            if (magazine.locked) {
                // Check if the user is authorized to download this
                final boolean dl = listener.isAuthorized(magazine);
                // At most two actions come out. Example: downloaded and idle gives Offline and
                // Delete; not downloaded and idle gives Online and Download; while downloading
                // only Online.
                if (!downloading && downloaded && dl) {
                    // Download and has it downloaded --> offline
                    actions.add(MagazineAction.Offline);
                }
                if ((!downloaded || downloading) && dl) {
                    // Has not been downloaded yet --> online
                    actions.add(MagazineAction.Online);
                }
                // Download needs Honeycomb or newer; on older devices an undownloaded magazine
                // offers only Online.
                if (!downloading && !downloaded && dl && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Has not been downloaded and we can do it --> download
                    actions.add(MagazineAction.Download);
                }
                if (!downloading && downloaded && dl) {
                    // We have it on disk and can delete it
                    actions.add(MagazineAction.Delete);
                }
                if (!dl) {
                    // Has not been paid for
                    actions.add(MagazineAction.Preview);
                    actions.add(MagazineAction.Purchase);
                }
            } else {
                // Unlocked magazines follow the same rules without the authorization check.
                if (!downloading && downloaded) {
                    // Download and has it downloaded --> offline
                    actions.add(MagazineAction.Offline);
                }
                if (!downloaded || downloading) {
                    // Has not been downloaded yet --> online
                    actions.add(MagazineAction.Online);
                }
                if (!downloading && !downloaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Has not been downloaded and we can do it --> download
                    actions.add(MagazineAction.Download);
                }
                if (!downloading && downloaded) {
                    // We have it on disk and can delete it
                    actions.add(MagazineAction.Delete);
                }
            }
            // Labels are added in the same order as actions, so the item position reported by the
            // dialog indexes actionArray directly.
            final ArrayList<String> pretty = new ArrayList<String>(actions.size());
            for (final MagazineAction a : actions) {
                switch (a) {
                case Download:
                    pretty.add(getString(R.string.action_download_magazine));
                    break;
                case Online:
                    pretty.add(getString(R.string.action_read_online));
                    break;
                case Offline:
                    pretty.add(getString(R.string.action_read_offline));
                    break;
                case Preview:
                    pretty.add(getString(R.string.action_preview_text));
                    break;
                case Purchase:
                    pretty.add(getString(R.string.action_purchase_text));
                    break;
                case Delete:
                    pretty.add(getString(R.string.action_delete));
                    break;
                }
            }
            // actionArray and prettyArray must keep equal length and order;
            // MagazineActionClickListener reads actions[which].
            final MagazineAction[] actionArray = actions.toArray(new MagazineAction[actions.size()]);
            final String[] prettyArray = pretty.toArray(new String[pretty.size()]);
            builder.setItems(prettyArray, new MagazineActionClickListener(this, actionArray));
            builder.setNegativeButton(android.R.string.cancel, new MagazineActionCancelListener(this));
        }
        final Dialog dialog = builder.create();
        // A tap outside dismisses the dialog without choosing an action.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
