/*
 * Handles the account manager's answer for KioskActivity by starting the intent it returns under
 * KEY_INTENT, with request code 1002.
 */
package de.evmero.epaper;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Callback for account status in kiosk activity.
 */
final class KioskAccountCallback implements AccountManagerCallback<Bundle> {
    /**
     * The base activity.
     */
    final KioskActivity activity;

    KioskAccountCallback(KioskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run(AccountManagerFuture<Bundle> result) {
        try {
            // getResult throws if the request was cancelled or failed; every exception ends in the
            // log entry below.
            Bundle bnd = result.getResult();
            Log.d("KioskActivity", "Account was created");

            Log.d("KioskActivity", "Bundle" + bnd);
            activity.startActivityForResult((Intent) bnd.getParcelable(AccountManager.KEY_INTENT), 1002);
        } catch (Exception e) {
            Log.e("KioskActivity", "Error: ", e);
        }
    }
}
