/*
 * Adds scheduled reconnection to BaseNetworkKeeper using one Runnable on the "NetworkKeeperV2"
 * handler. reconnectNow resets the counter and posts the task with no delay. scheduleReconnect
 * posts it after the subclass's getReconnectDelay. Every post removes the previous copy first, so
 * at most one task is pending. When it runs, the task rechecks the state and the connectivity: it
 * backs off again while disconnected, and otherwise calls listener.reconnect. In the observe-only
 * state, network readiness first tries listener.disconnect. Public entry points and the task all
 * synchronize on the instance.
 */
package com.netease.nimlib.v2.network;

import android.os.Handler;
import android.os.SystemClock;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.concurrent.handler.HandlerManager;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.PushManager;

/**
 * 具备重连能力的 NetworkKeeper
 */
public abstract class ReconnectNetworkKeeper extends BaseNetworkKeeper {

    /**
     * The same object is passed to the base class as its Callback, so QUIC migration and reconnect
     * go through this listener.
     */
    protected final Listener listener;
    private Handler handler;

    public ReconnectNetworkKeeper(Listener listener) {
        super(listener);
        this.listener = listener;
        handler = HandlerManager.getInstance().getHandler("NetworkKeeperV2");
    }

    /**
     * A null listener or a thrown exception counts as a failed disconnect, and onNetworkReady then
     * falls back to the available handling.
     */
    private boolean tryDisconnect() {
        try {
            final Listener listener = this.listener;
            return listener != null && listener.disconnect();
        } catch (Throwable t) {
            Logger2.d("NetworkKeeperV2", "disconnect for network change fallback failed", t);
        }
        return false;
    }

    /**
     * When the network is available the counter resets to 0. Otherwise it resets to a random 0 to
     * 2.
     */
    private boolean canReconnect(){
        Listener callback = listener;
        if(callback == null){
            return false;
        }
        return callback.isNetworkAvailable();
    }

    /**
     * Called only for delayed posts, and it may advance reconnectCounter as a side effect.
     */
    public abstract long getReconnectDelay();

    @Override
    public synchronized void reconnectNow() {
        // The counter is reset before posting, so backoff started after this immediate attempt
        // begins again from the low steps.
        resetCounter(canReconnect());
        postReconnect(true);
    }

    @Override
    public synchronized void scheduleReconnect() {
        postReconnect(false);
    }

    @Override
    public synchronized void cancelReconnect() {
        handler.removeCallbacks(reconnectTask);
        resetCounter(canReconnect());
        Logger2.d("NetworkKeeperV2", "stop reconnect strategy");
    }

    @Override
    public synchronized void handleNetworkAvailable() {
        super.handleNetworkAvailable();
        Logger2.d("NetworkKeeperV2", "onNetworkAvailable reconnect");
        reconnectNow();
    }

    public boolean isForeground(){
        return PushManager.getInstance().isAppForeground();
    }

    @Override
    public void onNetworkReady() {
        final int curState = state.get();
        // In the observing state a successful disconnect ends the handling. A failed disconnect,
        // or the running state, falls through to the available handling and therefore to an
        // immediate reconnect.
        if (curState == 2 && tryDisconnect()) {
            return;
        }
        super.onNetworkReady();
    }

    private synchronized void postReconnect(boolean immediate) {
        // Only the stopped state blocks posting, so the observing state can still schedule
        // reconnects.
        if (state.get() == 0) {
            return;
        }
        if (SdkConfig.getOptions().disableReconnectInBackground && !isForeground()) {
            Logger2.d("NetworkKeeperV2", "skip reconnect as disableReconnectInBackground and app is in background");
            return;
        }

        // An immediate post never calls getReconnectDelay, so the counter does not change.
        final long delay = immediate ? 0 : getReconnectDelay();
        // Removing the callback first replaces any pending task, so a new post overrides an
        // earlier, longer delay.
        handler.removeCallbacks(reconnectTask);
        handler.postDelayed(reconnectTask, delay);
    }

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Locks the same monitor as the public methods, so a stop that runs first is seen here
            // as state 0.
            synchronized (ReconnectNetworkKeeper.this) {
                if (state.get() == 0) {
                    Logger2.d("NetworkKeeperV2", "cancel reconnect task, as mState is STATE_STOP");
                    return;
                }

                // While disconnected, scheduleReconnect requests a fresh delay, which usually
                // advances the counter. The backoff keeps growing until the network returns or the
                // keeper stops.
                if (!isConnected()) {
                    Logger2.d("NetworkKeeperV2", "cancel reconnect task, as network is not connected");
                    scheduleReconnect();
                    return;
                }

                Logger2.d("NetworkKeeperV2", "start reconnect...");
                final Listener listener = ReconnectNetworkKeeper.this.listener;
                if (listener != null) {
                    listener.reconnect();
                }
                // The time is stamped even when there is no listener to reconnect.
                lastActiveTime = SystemClock.elapsedRealtime();
            }
        }
    };

    /**
     * Extends the base Callback with a network check that drives counter resets, a fallback delay
     * in seconds for the no-network case, and a disconnect used when only observing.
     */
    public interface Listener extends Callback{

        /**
         * 网络是否可用
         */
        boolean isNetworkAvailable();

        /**
         * 网络不可用降级的延迟策略（秒），0 则默认 30秒
         */
        int getFallbackDelaySeconds();

        /**
         * 尝试 fallback 直接断开连接
         */
        boolean disconnect();
    }


}
