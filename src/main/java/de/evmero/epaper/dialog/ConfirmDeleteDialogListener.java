package de.evmero.epaper.dialog;

/**
 * Listener for the deletion dialog
 *
 */
public interface ConfirmDeleteDialogListener {

    /**
     * Called, when the user confirms the deletion
     */
    void onDeleteConfirmed();
}
