/*
 * Keeps track of network connectivity and app foreground state for a connection, and hands out
 * reconnect and QUIC-migration decisions to subclasses. The atomic state is 0 when stopped, 1 when
 * fully running and 2 when only observing network changes. start and startObserving share one
 * lazily created NetworkMonitor. Only the running state registers the app status observer. stop
 * stops the monitor, drops it and cancels pending reconnects. Network events first offer the
 * callback a QUIC migration, and only when that fails are they routed by state. reconnectCounter
 * and lastActiveTime are shared with subclasses that compute delays and perform reconnects.
 */
package com.netease.nimlib.v2.network;

import android.content.Context;
import android.os.SystemClock;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.ipc.model.AppStatus;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.module.base.state.NetworkStateNotifier;
import com.netease.nimlib.push.AppStatusObserver;
import com.netease.nimlib.push.PushManager;
import com.netease.nimlib.push.monitor.NetworkMonitor;
import com.netease.nimlib.push.monitor.NetworkObserver;
import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.argcheck.NetworkUtils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseNetworkKeeper implements NetworkKeeper {

    /**
     * Used both for QUIC migration and for the reconnect triggered by resetActiveTime. It may be
     * null, in which case migration simply reports false.
     */
    private final Callback callback;

    // 0 停止，1 运行，2 仅观察网络变化
    protected AtomicInteger state = new AtomicInteger(0);
    /**
     * The wifi status from the previous available event. It lets repeated non-wifi availability
     * events skip the change notification.
     */
    private boolean wifiConnected = false;
    /**
     * Created on the first start or startObserving call, and set to null by stop so the next start
     * builds a fresh monitor.
     */
    protected NetworkMonitor monitor;
    private static final Random random = new Random();
    /**
     * The step index that subclasses turn into a backoff delay. It is reset through resetCounter.
     */
    protected AtomicInteger reconnectCounter = new AtomicInteger();
    protected long lastActiveTime = SystemClock.elapsedRealtime();


    public BaseNetworkKeeper(Callback callback) {
        this.callback = callback;
    }

    /**
     * The null check makes repeated start or startObserving calls reuse the running monitor
     * instead of registering a second one.
     */
    private void startMonitor(Context context){
        if(monitor == null){
            monitor = new NetworkMonitor(context, new NetworkMonitor.Listener() {
                @Override
                public void onNetworkEvent(NetworkObserver.NetworkEvent networkEvent) {
                    BaseNetworkKeeper.this.onNetworkEvent(networkEvent);
                }
            });
            monitor.start();
        }
    }

    /**
     * true sets the counter to 0. false picks 0, 1 or 2 at random, so the next backoff can begin
     * further in: with a value of 2 the background delay becomes 4000 ms.
     */
    public void resetCounter(boolean resetToZero) {
        int value = 0;
        if (!resetToZero) {
            value = random.nextInt(3);
        }
        Logger2.info("resetNetworkKeeperCounter " + reconnectCounter.getAndSet(value) + " -> " + value);
    }

    @Override
    public synchronized void startObserving(Context context) {
        Logger2.info("start network change observation, current state is " + state);
        int curState = state.get();
        // Already observing means there is nothing to do. Moving from running to observing drops
        // the app status observer, so coming to the foreground no longer triggers reconnects.
        // Pending reconnect tasks are not cancelled here.
        if (curState == 2) {
            return;
        }
        state.set(2);
        if(curState == 1){
            PushManager.getInstance().unregisterAppStatusObserver(appStatusListener);
        }
        startMonitor(context);
    }

    private final AppStatusObserver appStatusListener = new AppStatusObserver() {
        @Override
        public void onAppStatusChanged(AppStatus status) {
            // Only the running state reacts. A null status is logged and treated as foreground,
            // which triggers an immediate reconnect.
            if (state.get() == 1) {
                if (status == null) {
                    Logger2.e("BaseNetworkKeeper", "onAppStatusChanged null");
                }
                if (status == null || status.isForeground()) {
                    reconnectNow();
                }
            }
        }
    };

    public final void onNetworkEvent(NetworkObserver.NetworkEvent event) {
        int curState = state.get();
        // A stopped keeper ignores every event, including any still delivered by a monitor that is
        // being torn down.
        if (curState == 0) {
            return;
        }

        switch (event) {
            case NETWORK_CHANGE:
                Logger2.info("network change to " + NetworkUtils.getNetworkTypeName(SdkConfig.getContext()));
                handleNetworkChange();
                break;
            case NETWORK_AVAILABLE:
                // A successful QUIC migration consumes the event completely, so neither the
                // available handling nor onNetworkReady runs.
                if (tryMigrateQuic()) {
                    return;
                }
                if (curState == 1) {
                    handleNetworkAvailable();
                } else if (curState == 2) {
                    onNetworkReady();
                }
                break;
            case NETWORK_UNAVAILABLE:
                if (tryMigrateQuic()) {
                    return;
                }
                if (curState == 1) {
                    handleNetworkUnavailable();
                } else if (curState == 2) {
                    onNetworkReady();
                }
                break;
            default:
                break;
        }
    }

    public void handleNetworkAvailable() {
        Logger2.d("BaseNetworkKeeper", "onNetworkAvailable");
        // LbsManager is told about every availability event. The change notification is skipped
        // only when both the old and the new network are non-wifi, for example cellular to
        // cellular. Wifi to cellular, cellular to wifi and wifi to wifi all notify.
        boolean oldConnected = wifiConnected;
        wifiConnected = NetworkUtils.isWifi(SdkConfig.getContext());
        LbsManager.getInstance().onNetworkAvailable();

        if (!wifiConnected && oldConnected == wifiConnected) {
            return;
        }
        Logger2.info("network available, state is wifi = " + wifiConnected + ", old state is wifi = " + oldConnected);
        NetworkStateNotifier.notifyNetworkChanged();
    }

    public void handleNetworkUnavailable() {
        Logger2.d("BaseNetworkKeeper", "onNetworkUnavailable");
        LbsManager.getInstance().onNetworkUnavailable();
    }

    /**
     * Tries QUIC migration itself, because NETWORK_CHANGE does not try it in onNetworkEvent.
     */
    public void handleNetworkChange() {
        if (tryMigrateQuic()) {
            return;
        }
        onNetworkReady();
    }

    public boolean isConnected() {
        try {
            // Returns false when the keeper is stopped (no monitor) or when the monitor query
            // throws.
            return monitor != null && monitor.isConnected();
        } catch (Throwable t) {
            Logger2.d("BaseNetworkKeeper", "isConnected failed", t);
        }
        return false;
    }

    public void resetActiveTime() {
        // The reconnect is requested before the time is stamped, so lastActiveTime reflects when
        // the request was made.
        callback.reconnect();
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    /**
     * 尝试通知 QUIC 迁移
     *
     * @return true 成功调用了 QUIC 迁移，否则 false 调用 disconnect
     */
    public final boolean tryMigrateQuic() {
        try {
            final Callback callback = this.callback;
            // A thrown exception is logged and counted as a failed migration, so the caller
            // continues with its fallback handling.
            return callback != null && callback.migrateQuic();
        } catch (Throwable t) {
            Logger2.d("BaseNetworkKeeper", "try migrate QUIC on network change failed", t);
            return false;
        }
    }

    /**
     * By default, readiness is handled exactly like a new available network. Subclasses can
     * intercept it first.
     */
    public void onNetworkReady() {
        handleNetworkAvailable();
    }

    /**
     * 开始观察网络环境
     */
    @Override
    public synchronized void start(Context context) {
        Logger2.info("startup network keeper, current state is " + state);
        // Calling start twice is a no-op. Coming from the observing state switches to running and
        // registers the app observer, while the existing monitor is kept.
        if (state.get() == 1) {
            return;
        }
        state.set(1);
        PushManager.getInstance().registerAppStatusObserver(appStatusListener);
        startMonitor(context);
    }

    /**
     * 停止观察网络状和取消已计划任务
     */
    @Override
    public synchronized void stop() {
        Logger2.info("shutdown network keeper, current state is " + state);
        // getAndSet both reads and clears the state in one step, so an already-stopped keeper
        // returns before unregistering or stopping anything twice.
        int old = state.getAndSet(0);
        if (old == 0) {
            return;
        }
        // The app observer is registered only while running, so it is removed only when leaving
        // that state.
        if(old == 1){
            PushManager.getInstance().unregisterAppStatusObserver(appStatusListener);
        }
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
        // Pending reconnect work is cancelled after the monitor is gone, so no further network
        // events can reschedule it.
        cancelReconnect();
    }

    public interface Callback {

        /**
         * onNetworkChanged 时尝试让 QUIC 通道迁移，成功则不再调用 disconnect，失败时 fallback 到 disconnect
         *
         * @return true 则消息通道迁移成功，false 则 fallback disconnect
         */
        boolean migrateQuic();

        /**
         * 重连
         */
        void reconnect();

    }

}
