package com.netease.nimlib.plugin;

import com.netease.nimlib.biz.fcs.FcsPlugin;

/**
 * The SDK's optional plugins. None is loaded here, so each getter gives null and the SDK takes
 * its path without the plugin.
 */
public final class PluginRegistry {

    private static final PluginRegistry INSTANCE = new PluginRegistry();

    private FcsPlugin fcsPlugin;

    private PluginRegistry() {
    }

    public static PluginRegistry getInstance() {
        return INSTANCE;
    }

    public FcsPlugin getFcsPlugin() {
        return fcsPlugin;
    }
}
