/*
 * The options the SDK is started with. A new instance holds the defaults.
 */
package com.netease.nimlib.sdk;

public class SDKOptions {

    /**
     * Where the SDK finds its servers.
     */
    public ServerAddresses serverConfig = new ServerAddresses();

    /**
     * When true, the link is not reconnected while the app is in the background.
     */
    public boolean disableReconnectInBackground;

    public ServerAddresses getServerAddresses() {
        return serverConfig;
    }
}
