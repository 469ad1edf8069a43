package com.netease.nimlib.network;

/**
 * Told the result of a network check: whether the network is there.
 */
public interface NetworkCheckListener {
    void onNetworkCheckResult(boolean available);
}
