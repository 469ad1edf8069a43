/*
 * Reads the device's active network through ConnectivityManager.
 */
package com.netease.nimlib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.network.info.NetworkInfo2;

public final class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null without a context, a connectivity service or an active network.
     */
    public NetworkInfo2 getNetworkInfo() {
        // Null when the SDK has no context set.
        Context context = SdkConfig.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, also gives
        // null.
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            // Wi-Fi maps to 10 in NetworkInfo2's scheme.
            return new NetworkInfo2(10);
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Any other connected type that is not mobile, such as Ethernet, gives 0.
            return new NetworkInfo2(0);
        }
        // The mobile subtype becomes a generation, so NETWORK_TYPE_LTE gives 3; an unlisted
        // subtype gives 0, the same as a connection that is not mobile.
        return new NetworkInfo2(mobileGeneration(info.getSubtype()));
    }

    /**
     * 1 for 2G, 2 for 3G, 3 for 4G, 4 for 5G, 0 for an unknown subtype.
     */
    private static int mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            // This covers NETWORK_TYPE_UNKNOWN and any subtype not listed above.
            default:
                return 0;
        }
    }
}
