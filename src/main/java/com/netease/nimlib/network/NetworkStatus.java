/*
 * Whether the device has a network.
 */
package com.netease.nimlib.network;

import android.content.Context;

import com.netease.nimlib.argcheck.NetworkUtils;

public final class NetworkStatus {

    private NetworkStatus() {
    }

    /**
     * Of the SDK's context.
     */
    public static boolean isConnected() {
        return isConnected(com.netease.nimlib.SdkConfig.getContext());
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }
}
