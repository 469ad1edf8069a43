/*
 * Whether the device has a network.
 */
package com.netease.nimlib.network;

import android.content.Context;

import com.netease.nimlib.argcheck.NetworkUtils;

public final class NetworkStatus {

    private NetworkStatus() {
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }
}
