/*
 * Chooses which FcsManager handles FCS work and reports whether the high-availability store is
 * active, logging the conditions behind that answer.
 */
package com.netease.nimlib.biz.fcs;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.plugin.PluginManager;

/**
 * 高可用管理入口
 */
public class HighAvailableManager {

    /**
     * Both managers are created lazily and then reused for the life of the process.
     */
    private static FcsManager fcsManager;
    private static FcsManager defaultManager;

    /**
     * Each call re-checks FcsAvailability, so the returned instance can switch between the two
     * cached managers as plugin availability changes. The lock keeps either from being created
     * twice.
     */
    public static synchronized FcsManager getManager() {
        if (FcsAvailability.isFcsEnabled()) {
            if (fcsManager == null) {
                fcsManager = new FcsNextManager();
            }
            return fcsManager;
        } else {
            if (defaultManager == null) {
                FcsServiceProvider serviceProvider = PluginManager.getInstance().getServiceProvider();
                // If the provider returns null, nothing is cached and the next call asks the
                // provider again.
                defaultManager = serviceProvider.getManager();
            }
            return defaultManager;
        }
    }

    /**
     * 高可用功能是否生效
     */
    public static boolean isMixStoreEnabled() {
        // All three values are computed before combining them, so the log records each one rather
        // than stopping at the first false.
        boolean mixStoreEnabled = CorruptionStore.isMixStoreEnabled();
        boolean fcsOptionEnabled = AppConfig.isFcsOptionEnabled();
        boolean fcsRuntimeAvailable = FcsAvailability.isAnyAvailable();
        boolean isEnabled = mixStoreEnabled && fcsOptionEnabled && fcsRuntimeAvailable;
        HandlerUtils.appendBooleanAndLog(
                new StringBuilder("current mix store enable = ").append(mixStoreEnabled)
                        .append(",enableFcs option = ").append(fcsOptionEnabled)
                        .append(",fcsRuntimeAvailable = "),
                fcsRuntimeAvailable,
                "HighAvailableManager"
        );
        return isEnabled;
    }
}
