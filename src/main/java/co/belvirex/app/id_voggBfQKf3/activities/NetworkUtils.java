/*
 * Three names for the same connectivity check, all asking ConnectivityChecker through the
 * application instance.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import co.belvirex.app.store.MyApplication;

import privaza.android.baselib.network.ConnectivityChecker;

/**
 * Whether the device is online, for callers without a Context at hand.
 */
public class NetworkUtils {

    public static boolean isOnline() {
        return ConnectivityChecker.getInstance(MyApplication.getInstance()).isOnline();
    }

    public static boolean isConnected() {
        return isOnline();
    }

    public static boolean isNetworkAvailable() {
        return isOnline();
    }
}
