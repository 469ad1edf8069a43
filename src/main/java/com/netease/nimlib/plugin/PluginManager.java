package com.netease.nimlib.plugin;

import com.netease.nimlib.biz.fcs.FcsPlugin;
import com.netease.nimlib.biz.fcs.FcsServiceProvider;
import com.netease.nimlib.highavailable.HighAvailableManager;
import com.netease.nimlib.highavailable.HighAvailableObjectManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's optional plugins, each kept under the interface it serves. A plugin library registers
 * itself; the SDK's own plugin entry (the @PluginEntry class) is found by its name. Without a
 * plugin, the getters give null and the SDK takes its path without it.
 */
public final class PluginManager {

    private static final PluginManager INSTANCE = new PluginManager();

    /** The SDK's @PluginEntry class, which serves the FCS manager, storage and config. */
    private static final String ENTRY_CLASS = "com.netease.nimlib.highavailablenext.plugin.Plugin";

    private final Map<Class<?>, Object> plugins = new ConcurrentHashMap<>();

    private final HighAvailablePlugin highAvailablePlugin = new HighAvailablePlugin();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a plugin under the interface it serves; null removes it.
     */
    public <T> void register(Class<T> type, T plugin) {
        if (plugin == null) {
            plugins.remove(type);
        } else {
            plugins.put(type, plugin);
        }
    }

    public Object getPlugin(Class<?> type) {
        return plugins.get(type);
    }

    public FcsPlugin getFcsPlugin() {
        return (FcsPlugin) getPlugin(FcsPlugin.class);
    }

    /**
     * The SDK's plugin entry, loaded by name on first use; null when it is not in the build.
     */
    public synchronized FcsServiceProvider getServiceProvider() {
        Object provider = plugins.get(FcsServiceProvider.class);
        if (provider == null) {
            try {
                provider = Class.forName(ENTRY_CLASS).getDeclaredConstructor().newInstance();
                plugins.put(FcsServiceProvider.class, provider);
            } catch (ReflectiveOperationException | ClassCastException e) {
                return null;
            }
        }
        return (FcsServiceProvider) provider;
    }

    /**
     * The provider's manager can serve when the FCS plugin can't.
     */
    public boolean isFallbackEnabled() {
        return getServiceProvider() != null;
    }

    public HighAvailablePlugin getHighAvailablePlugin() {
        return highAvailablePlugin;
    }

    /**
     * The high-availability component's side of the plugins: its manager.
     */
    public static final class HighAvailablePlugin {

        private HighAvailablePlugin() {
        }

        public HighAvailableManager getHighAvailableManager() {
            return HighAvailableObjectManager.getInstance();
        }
    }
}
