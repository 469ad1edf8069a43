/*
 * Watches the device's network (the system's connectivity broadcasts) and tells its listener when
 * the network comes or goes.
 */
package com.netease.nimlib.push.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.nimlib.argcheck.NetworkUtils;

public class ConnectivityWatcher {

    private final Context context;
    private final ConnectivityEvents.Listener listener;
    private BroadcastReceiver receiver;
    /**
     * The last availability seen, written by the receiver and read by isNetworkAvailable from
     * other threads; it is only kept up to date while a receiver is registered.
     */
    private volatile boolean available;

    public ConnectivityWatcher(Context context, ConnectivityEvents.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public synchronized void start() {
        // A second start keeps the receiver already registered rather than adding another.
        if (receiver != null) {
            return;
        }
        // Seeded before registering, so a broadcast that reports the state already known is
        // dropped instead of sent as an event.
        available = NetworkUtils.isNetworkAvailable(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Asks the system again rather than reading the intent, so each broadcast is
                // judged by the current state.
                boolean now = NetworkUtils.isNetworkAvailable(context);
                // Only a change is reported: connected then connected again sends nothing, while
                // connected then none sends NETWORK_UNAVAILABLE.
                if (now == available) {
                    return;
                }
                available = now;
                listener.onNetworkEvent(now ? ConnectivityEvents.Event.NETWORK_AVAILABLE : ConnectivityEvents.Event.NETWORK_UNAVAILABLE);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Does nothing when not started, and start may register again afterwards.
     */
    public synchronized void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * While watching, this answers from the last broadcast seen; when stopped, it asks the system
     * directly.
     */
    public boolean isNetworkAvailable() {
        return receiver == null ? NetworkUtils.isNetworkAvailable(context) : available;
    }
}
