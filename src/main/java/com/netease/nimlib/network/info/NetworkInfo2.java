/*
 * The current network as the SDK classifies it.
 */
package com.netease.nimlib.network.info;

public final class NetworkInfo2 {

    /**
     * 1 to 4 for mobile 2G to 5G, 10 for Wi-Fi, 0 for any other connection; null when unknown.
     */
    private final Integer type;

    public NetworkInfo2(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
