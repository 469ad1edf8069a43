package com.netease.nimlib.biz.fcs;

import com.netease.nimlib.abtest.ABTestConfigHelper;
import com.netease.nimlib.plugin.PluginManager;

/**
 * Runtime availability checks for the High-Availability FCS stack.
 */
public final class FcsAvailability {

    /**
     * True when the A/B switch is on and an FCS plugin is present.
     */
    public static boolean isFcsEnabled() {
        return isPluginUsable(PluginManager.getInstance());
    }

    /**
     * True when the plugin is not usable but the plugin manager reports fallback as enabled.
     */
    public static boolean isPluginFallback() {
        PluginManager pluginManager = PluginManager.getInstance();
        // Fallback applies only when the plugin path is unusable, so this and isFcsEnabled are
        // never both true.
        return !isPluginUsable(pluginManager) && pluginManager.isFallbackEnabled();
    }

    public static boolean isAnyAvailable() {
        return isFcsEnabled() || isPluginFallback();
    }

    private static boolean isPluginUsable(PluginManager pluginManager) {
        // Both the A/B switch and a non-null plugin are required; the switch is checked first.
        return ABTestConfigHelper.isFcsNextFallbackAndPluginAvailable()
                && pluginManager.getFcsPlugin() != null;
    }
}
