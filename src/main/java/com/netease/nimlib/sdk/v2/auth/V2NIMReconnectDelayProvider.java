/*
 * Set by the app to choose the reconnect delay: it receives the delay the SDK computed and
 * returns the one to wait, in milliseconds.
 */
package com.netease.nimlib.sdk.v2.auth;

public interface V2NIMReconnectDelayProvider {

    long getReconnectDelay(long delay);
}
