/*
 * The device's network as the connectivity service reports it.
 */
package com.netease.nimlib.argcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Null when there is no context, no connectivity service or no active network; every public
     * check below treats that as not connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Needs both a connection and the type, so an active Wi-Fi network that is still
        // connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Connected over a mobile network.
     */
    public static boolean isXg(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 0 not connected, 1 Wi-Fi, 2 any other network.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Checks availability, not connection, so a network that could connect but has not yet may
        // give true where isNetworkConnected gives false.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * The class of network in use: 0 none, 1 wifi, 2 mobile, 3 ethernet, -1 any other.
     */
    public static int getNetworkClass(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // A connected network of any other type, such as Bluetooth, falls to the default and gives
        // -1; every unconnected state already gave 0 above.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            case ConnectivityManager.TYPE_ETHERNET:
                return 3;
            default:
                return -1;
        }
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Reports the type name even when the network is not connected; only a missing active
        // network gives "none".
        return info == null ? "none" : info.getTypeName();
    }
}
