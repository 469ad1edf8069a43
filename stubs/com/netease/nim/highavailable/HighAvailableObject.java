// Stands in for the vendor's native high-availability library (com.netease.nim.highavailable),
// which can't be had here. It reports its library loaded and its environment started at once,
// and its tool makes HTTP requests with HttpURLConnection on a worker thread. Loading it
// registers its FCS plugin (fcs/NativeFcsPlugin) with the SDK's plugin manager.
package com.netease.nim.highavailable;

import android.content.Context;

import com.netease.nim.highavailable.fcs.NativeFcsPlugin;
import com.netease.nimlib.biz.fcs.FcsPlugin;
import com.netease.nimlib.plugin.PluginManager;

public class HighAvailableObject {

    private static volatile boolean loaded;
    private static volatile HighAvailableEnvironmentSettings settings;

    private final HighAvailableTracker tracker = new HighAvailableTracker();
    private final HighAvailableNetworkCommunicator communicator = new HighAvailableNetworkCommunicator();
    private final HighAvailableTool tool = new HighAvailableTool(tracker);

    public static void setContext(Context context) {
    }

    public static boolean isLoadLibSuccess() {
        return loaded;
    }

    public static synchronized void loadLibrary() {
        if (!loaded) {
            PluginManager.getInstance().register(FcsPlugin.class, new NativeFcsPlugin());
        }
        loaded = true;
    }

    /** Keeps the settings and reports the environment started through the void callback. */
    public static void startHighAvailableEnvironment(HighAvailableEnvironmentSettings environmentSettings,
                                                     HighAvailableLogCallback logCallback,
                                                     HighAvailableVoidCallback startedCallback,
                                                     HighAvailableExceptionCallback exceptionCallback) {
        settings = environmentSettings;
        if (logCallback != null) {
            logCallback.onLog("high available environment started, appKey=" + environmentSettings.getAppKey());
        }
        startedCallback.onCallBack();
    }

    public HighAvailableTracker getHighAvailableTracker() {
        return tracker;
    }

    public HighAvailableNetworkCommunicator getHighAvailableNetworkCommunicator() {
        return communicator;
    }

    public HighAvailableTool getHighAvailableTool() {
        return tool;
    }
}
