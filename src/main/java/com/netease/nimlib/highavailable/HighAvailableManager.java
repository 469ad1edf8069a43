package com.netease.nimlib.highavailable;

import com.netease.nim.highavailable.HighAvailableLBSCallback;
import com.netease.nim.highavailable.HighAvailableObject;
import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nim.highavailable.HighAvailableVoidCallback;

/**
 * The native high-availability object of the SDK, built by the subclass once the environment is
 * up. The set-up itself is the V2 manager's: this class names it for the SDK's callers.
 */
public abstract class HighAvailableManager
        extends com.netease.nimlib.v2.highavailable.HighAvailableObjectManager
        implements HighAvailableConfig {

    private volatile HighAvailableObject object;

    public abstract HighAvailableObject createObject();

    @Override
    public HighAvailableObject createHighAvailableObject() {
        object = createObject();
        return object;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The object's HTTP tool; null until initialized.
     */
    public HighAvailableTool getTool() {
        HighAvailableObject current = object;
        return initialized && current != null ? current.getHighAvailableTool() : null;
    }

    /**
     * Sets the component up if it isn't yet; the callback is called when that is over, whatever
     * the outcome (getTool tells which).
     */
    public void init(HighAvailableVoidCallback callback) {
        initialize("HighAvailableManager", new ResultDispatcher(this, callback, 1));
    }

    public static void notifyLbsResult(HighAvailableManager manager, HighAvailableLBSCallback callback, boolean success) {
        if (callback != null) {
            callback.onCallBack();
        }
    }

    public static void notifyVoidResult(HighAvailableManager manager, HighAvailableVoidCallback callback, boolean success) {
        if (success) {
            manager.setupNetworkCallback();
        }
        if (callback != null) {
            callback.onCallBack();
        }
    }
}
