package de.evmero.epaper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the device's network state.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    /**
     * Check if there is a connected network
     *
     * @param context the context to get the connectivity service from
     * @return true if the active network is connected
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
