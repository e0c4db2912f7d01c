/*
 * Answers the account manager request made for MagazineActivity. It launches the returned
 * KEY_INTENT intent for result under request code 1002.
 */
package de.evmero.epaper;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Callback for account status in magazine activity.
 */
final class MagazineAccountCallback implements AccountManagerCallback<Bundle> {
    /**
     * The base activity.
     */
    final MagazineActivity activity;

    MagazineAccountCallback(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run(AccountManagerFuture<Bundle> result) {
        try {
            // getResult throws when the request was cancelled or failed, so any error skips the
            // launch and is only logged.
            Bundle bnd = result.getResult();
            Log.d("MagazineActivity", "Account was created");

            Log.d("MagazineActivity", "Bundle" + bnd);
            activity.startActivityForResult((Intent) bnd.getParcelable(AccountManager.KEY_INTENT), 1002);
        } catch (Exception e) {
            Log.e("MagazineActivity", "Error: ", e);
        }
    }
}
