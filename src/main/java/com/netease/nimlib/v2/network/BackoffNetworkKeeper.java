/*
 * Picks how long to wait before the next reconnect attempt and builds on ReconnectNetworkKeeper's
 * scheduling, which calls getReconnectDelay for every delayed retry. In the foreground the delay
 * cycles through 1 to 5 seconds. In the background it doubles from 1 second up to a 64-second cap.
 * A delay provider registered on BizManager can replace that value, or a fixed fallback is used
 * when there is no network. The shared reconnectCounter advances on each call, except on the
 * no-network fallback path.
 */
package com.netease.nimlib.v2.network;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.v2.auth.V2NIMReconnectDelayProvider;
import com.netease.nimlib.argcheck.NetworkUtils;

import java.util.Random;

import logging.LogConcat;

/**
 * 常规的重连策略 NetworkKeeper，前台按 1~5 秒循环，后台 {@code 2^n}秒，上限64秒
 */
public class BackoffNetworkKeeper extends ReconnectNetworkKeeper {

    /**
     * The listener is handed to ReconnectNetworkKeeper, which also uses it as the base Callback.
     */
    public BackoffNetworkKeeper(Listener listener) {
        super(listener);
    }

    /**
     * Used only when the listener's fallback delay is zero or negative, giving 30 000 ms.
     */
    private final int DEFAULT_FALLBACK_DELAY_SECONDS = 30; // 默认的无网降级的等待时间（秒）
    /**
     * Source of the 200 to 500 ms jitter added to short delays returned by the provider.
     */
    private static final Random random2 = new Random();
    /**
     * Indexed by counter modulo 5, so counters 0 through 4 map to 1000 through 5000 ms and then
     * the cycle repeats: a counter of 7 gives index 2, which is 3000 ms.
     */
    private final int[] delays = new int[]{1000, 2000, 3000, 4000, 5000}; //前台重试策略

    @Override
    public long getReconnectDelay() {
        // This is 2^counter seconds in milliseconds, for example 3 gives 8000 ms. It is kept as
        // baseDelay for the log even when the foreground table overrides it.
        long delayV1 = ((long) (Math.pow(2, reconnectCounter.get()))) * 1000;
        final long baseDelay = delayV1;
        if (isForeground()) {
            delayV1 = delays[reconnectCounter.get() % delays.length];
            HandlerUtils.logLongConcat("Foreground reconnect delay: ", delayV1, " ms", "NetworkKeeperV2IM");
        } else {
            long max = 64 * 1000; // 最长等待时间，单位毫秒
            // A product that is zero or negative, which long overflow can give at large counters,
            // falls back to the cap. Otherwise the cap applies, so a counter of 7 (128 000 ms)
            // becomes 64 000 ms.
            if (delayV1 > 0) {
                delayV1 = Math.min(delayV1, max);
            } else {
                delayV1 = max;
            }
            HandlerUtils.logLongConcat("Background reconnect delay: ", delayV1, " ms", "NetworkKeeperV2IM");
        }

        Logger2.d("NetworkKeeperV2IM", HandlerUtils.newBuilderWithLong("getV2ReconnectDelay ", baseDelay, " -> ")
                .append(delayV1)
                .append(" reconnectCounter ")
                .append(reconnectCounter)
                .toString());

        V2NIMReconnectDelayProvider provider = BizManager.getInstance().reconnectDelayProvider;
        boolean handledByProvider = false;
        if (provider != null) {
            // When there is no network the provider is never consulted, and the counter is
            // deliberately left unchanged.
            if (!NetworkUtils.isNetworkConnected(SdkConfig.getContext())) {
                // 无网立即降级
                int fallbackDelay = listener.getFallbackDelaySeconds();
                delayV1 = (fallbackDelay <= 0 ? DEFAULT_FALLBACK_DELAY_SECONDS : fallbackDelay) * 1000L;
                handledByProvider = true;
                Logger2.d("NetworkKeeperV2IM", "getV2ReconnectDelay delayFromProvider isNetworkConnected(false) " + fallbackDelay + " -> " + delayV1);
            } else {
                // The provider receives the strategy's own delay, for example 8000 ms, and may
                // return anything in its place.
                long delayFromProvider = BizManager.getInstance().reconnectDelayProvider.getReconnectDelay(delayV1);
                delayV1 = delayFromProvider;
                // nextInt(301) yields 0 to 300, so a provider value of 0 becomes 200 to 500 ms.
                if (delayFromProvider < 1000) {
                    // 低于 1000 需要增加防抖动
                    delayV1 = delayFromProvider + 200 + random2.nextInt(301);
                }
                LogConcat.appendAndLog(HandlerUtils.newBuilderWithLong("getV2ReconnectDelay delayFromProvider ", delayFromProvider, " -> "), delayV1, "NetworkKeeperV2IM");
            }
        }

        // handledByProvider is set only on the no-network path. A delay the provider actually
        // computed still advances the counter.
        if (handledByProvider) {
            Logger2.d("NetworkKeeperV2IM", "reconnectCounter stay: " + reconnectCounter);
        } else {
            reconnectCounter.incrementAndGet();
            Logger2.d("NetworkKeeperV2IM", "reconnectCounter increment to: " + reconnectCounter);
        }

        return delayV1;
    }
}
