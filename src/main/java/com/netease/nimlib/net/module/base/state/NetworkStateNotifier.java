/*
 * Tells the SDK that the network changed.
 */
package com.netease.nimlib.net.module.base.state;

import com.netease.nimlib.log.file.core.Logger2;

public final class NetworkStateNotifier {

    private NetworkStateNotifier() {
    }

    public static void notifyNetworkChanged() {
        Logger2.debug("NetworkStateNotifier", "network changed");
    }
}
