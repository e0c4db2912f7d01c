/*
 * Actions offered in the magazine dialog, one per listener callback.
 */
package de.evmero.epaper.dialog;

enum MagazineAction {
    Download, Online, Offline, Preview, Purchase, Delete
}
