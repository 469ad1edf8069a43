/*
 * Watches the device's network through the connectivity broadcast and tells its listener when
 * the network comes, goes, or changes type.
 */
package com.netease.nimlib.push.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.nimlib.argcheck.NetworkUtils;

public class NetworkMonitor {

    private final Context context;
    private final Listener listener;
    /**
     * The connected state and type name last seen; start sets them, and each broadcast compares
     * against them, then overwrites them.
     */
    private boolean connected;
    private String type;
    private BroadcastReceiver receiver;

    public NetworkMonitor(Context context, Listener listener) {
        // The application context is kept so start and stop register and unregister on the same
        // context, whatever context the caller passed.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public synchronized void start() {
        // The baseline is read before registering, so a broadcast delivered at once on
        // registration reports nothing when nothing changed.
        connected = NetworkUtils.isNetworkConnected(context);
        type = NetworkUtils.getNetworkTypeName(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onConnectivityChanged();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stop() {
        // Stop before start, or a second stop, does nothing.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public boolean isConnected() {
        // Reads the live state, not the cached field.
        return NetworkUtils.isNetworkConnected(context);
    }

    private void onConnectivityChanged() {
        NetworkObserver.NetworkEvent event = null;
        synchronized (this) {
            boolean nowConnected = NetworkUtils.isNetworkConnected(context);
            String nowType = NetworkUtils.getNetworkTypeName(context);
            // Example: connected on wifi, then connected on mobile, gives NETWORK_CHANGE;
            // connected, then disconnected, gives NETWORK_UNAVAILABLE; a type change while
            // disconnected gives nothing.
            if (nowConnected != connected) {
                event = nowConnected ? NetworkObserver.NetworkEvent.NETWORK_AVAILABLE : NetworkObserver.NetworkEvent.NETWORK_UNAVAILABLE;
            } else if (nowConnected && !android.text.TextUtils.equals(nowType, type)) {
                event = NetworkObserver.NetworkEvent.NETWORK_CHANGE;
            }
            connected = nowConnected;
            type = nowType;
        }
        // The listener runs after the lock is released, so it never runs while holding this
        // monitor's lock.
        if (event != null) {
            listener.onNetworkEvent(event);
        }
    }

    public interface Listener {
        void onNetworkEvent(NetworkObserver.NetworkEvent event);
    }
}
