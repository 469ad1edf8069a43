package com.netease.nimlib.plugin;

import android.content.Context;

import com.netease.nimlib.biz.ResponseRegistry;
import com.netease.nimlib.biz.fcs.FcsPlugin;
import com.netease.nimlib.biz.fcs.FcsServiceProvider;
import com.netease.nimlib.highavailable.HighAvailableManager;
import com.netease.nimlib.highavailable.HighAvailableObjectManager;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.task.ServiceRemoteBase;
import com.netease.nimlib.v2.invocation.ServiceProxies;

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

    /**
     * Starts the SDK's plugin entry with the SDK (its start calls this once).
     */
    public void startPlugins(Context context) {
        FcsServiceProvider entry = getServiceProvider();
        if (entry instanceof IPlugin) {
            start((IPlugin) entry, context);
        }
    }

    /**
     * Tells the plugin of the start, registers its response handlers with the registry and its
     * services behind the V2 proxy, and keeps it under its class.
     */
    public void start(IPlugin plugin, Context context) {
        plugin.onPreInit(context);
        ResponseRegistry.getInstance().addHandlers(plugin.responseHandlers());
        for (Map.Entry<Class<?>, Class<? extends ServiceRemoteBase>> service : plugin.services().entrySet()) {
            try {
                ServiceProxies.register(service.getKey(), service.getValue().getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                Logger2.error("PluginManager", "cannot make " + service.getValue().getName(), e);
            }
        }
        plugin.onInit(context);
        plugins.put(plugin.getClass(), plugin);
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
                Class<?> entry = Class.forName(ENTRY_CLASS);
                if (!entry.isAnnotationPresent(PluginEntry.class)) {
                    return null;
                }
                provider = entry.getDeclaredConstructor().newInstance();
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
