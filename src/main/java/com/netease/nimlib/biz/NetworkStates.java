/*
 * The device's current network, as the SDK reports it to its servers.
 */
package com.netease.nimlib.biz;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.apm.model.NetworkType;
import com.netease.nimlib.argcheck.NetworkUtils;

public final class NetworkStates {

    private NetworkStates() {
    }

    public static NetworkType current() {
        NetworkType type = NetworkType.fromNetworkClass(NetworkUtils.getNetworkClass(SdkConfig.getContext()));
        return type == null ? NetworkType.NONE : type;
    }
}
