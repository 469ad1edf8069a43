/*
 * Schedules a delayed relogin attempt on an Android Handler, with the delay growing by one second
 * for each attempt already run. schedule checks connectivity, the attempt limit and the handler
 * before posting itself; run checks connectivity and login status again, counts the attempt and
 * reloads the cached login. reset cancels pending posts and sets the count back to zero, so the
 * next schedule starts from the one-second delay.
 */
package com.netease.nimlib.qchat.core;

import android.os.Handler;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.qchat.QChatLegacyCore;
import com.netease.nimlib.qchat.QChatSession;
import com.netease.nimlib.sdk.StatusCode;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * qchat重连调度器
 */
public class ReconnectScheduler implements Runnable {
    private final Handler handler;
    /**
     * Counts attempts that actually ran: schedule reads it for the delay and the limit, run
     * increments it, reset clears it.
     */
    private final AtomicInteger reconnectCount = new AtomicInteger(0);

    public ReconnectScheduler(Handler handler) {
        this.handler = handler;
        this.reconnectCount.set(0);
    }

    private boolean isNetworkAvailable() {
        if (!QChatLegacyCore.getSingleton().isConnected()) {
            Logger2.info("cancel qchat reconnect as network is unavailable in INDEPENDENT MODE");
            return false;
        }
        return true;
    }

    private boolean isStatusReloginable() {
        StatusCode status = QChatSession.getInstance().getStatus();
        if (status != null && status.shouldReLogin()) {
            return true;
        }
        Logger2.info("cancel qchat reconnect, as qchat status is " + status);
        return false;
    }

    private boolean isUnderRetryLimit() {
        // Once 20 attempts have run, schedule refuses until reset is called.
        if (getReconnectCount() >= 20) {
            Logger2.info("cancel qchat reconnect, as reconnect count over limit");
            return false;
        }
        return true;
    }

    private boolean hasHandler() {
        if (handler == null) {
            Logger2.info("cancel qchat reconnect, as handler is null");
            return false;
        }
        return true;
    }

    private int getReconnectCount() {
        return reconnectCount.get();
    }

    private int incrementReconnectCount() {
        return reconnectCount.addAndGet(1);
    }

    /**
     * 重置状态
     */
    public void reset() {
        cancel();
        this.reconnectCount.set(0);
    }

    /**
     * 取消所有调度task
     */
    public void cancel() {
        if (handler != null) {
            // removeCallbacks(this) drops every pending post of this runnable, however many were
            // queued.
            handler.removeCallbacks(this);
        }
    }

    /**
     * 调度qchat重登task
     *
     * @return 是否调度成功 {@code true} 成功<br/> {@code false} 失败
     */
    public boolean schedule() {
        if (!isNetworkAvailable()) {
            return false;
        }

        // 错误重试
        if (!isUnderRetryLimit()) {
            return false;
        }

        // 是否具备handler
        if (!hasHandler()) {
            return false;
        }

        // 启动重连任务
        int reconnectTimeInMillis = 1000 + getReconnectCount() * 1000;
        handler.postDelayed(this, reconnectTimeInMillis);
        Logger2.info("schedule qchat reconnect task,  delay=" + reconnectTimeInMillis);

        return true;
    }

    @Override
    public void run() {
        // 重登调度只执行一次，无论重连成功与否
        handler.removeCallbacks(this);

        // Status is checked only here, not in schedule, so a status change during the delay still
        // cancels the attempt.
        if (!isNetworkAvailable() || !isStatusReloginable()) return;

        Logger2.info("do qchat reconnect,  reconnect count=" + incrementReconnectCount());

        // 重登自动登录
        QChatLegacyCore.getSingleton().reloadCachedLogin();
    }
}
