package de.evmero.epaper.dialog;

import de.evmero.epaper.config.EPaperObject;

/**
 * Listener for the actions of the magazine action dialog
 *
 */
public interface MagazineActionListener {

    /**
     * Called, when the user wants to download the magazine
     */
    void onDownload();

    /**
     * Called, when the user wants to read the magazine online
     */
    void onReadOnline();

    /**
     * Called, when the user wants to read the downloaded magazine
     */
    void onReadOffline();

    /**
     * Called, when the user wants to delete the downloaded magazine
     */
    void onDelete();

    /**
     * Called, when the user wants to see the preview of a locked magazine
     */
    void onPreview();

    /**
     * Called, when the user wants to purchase a locked magazine
     */
    void onPurchase();

    /**
     * Check if the user may read a locked magazine
     *
     * @param magazine the magazine to check
     * @return true if it is owned
     */
    boolean isAuthorized(EPaperObject magazine);
}
