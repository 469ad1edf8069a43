/*
 * Keeps the link up: watches the network and the app's foreground state and asks for reconnects.
 */
package com.netease.nimlib.v2.network;

import android.content.Context;

public interface NetworkKeeper {

    void start(Context context);

    void startObserving(Context context);

    void stop();

    void reconnectNow();

    void scheduleReconnect();

    void cancelReconnect();
}
