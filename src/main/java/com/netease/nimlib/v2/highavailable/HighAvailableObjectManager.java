/*
 * Creates one native HighAvailableObject through the subclass factory and keeps it. It sends the
 * object's HTTP request tracker reports to ReportManager and answers its connection-type queries
 * from the device network state. initialize() returns at once if the object already exists.
 * Otherwise it waits for HighAvailableObjectInitor and builds the object under the instance lock,
 * so several concurrent requests still produce only one object. A failed build clears every field
 * so a later initialize() can start over. The caller's callback always gets true or false, and
 * anything it throws is logged.
 */
package com.netease.nimlib.v2.highavailable;

import android.content.Context;

import com.netease.nim.highavailable.HighAvailableLBSService;
import com.netease.nim.highavailable.HighAvailableNetworkCallback;
import com.netease.nim.highavailable.HighAvailableNetworkCommunicator;
import com.netease.nim.highavailable.HighAvailableObject;
import com.netease.nim.highavailable.HighAvailableTrackerCallback;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.NetworkUtils;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.highavailable.HighAvailableObjectInitor;
import com.netease.nimlib.highavailable.HighAvailableTrackerRegistry;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.report.ReportManager;

import org.json.JSONObject;

/**
 * V2 SDK 的 native HighAvailableObject 管理类。
 */
public abstract class HighAvailableObjectManager {

    private static final String TAG = "V2HighAvailableObjectManager";

    /**
     * Volatile because setupNetworkCallback reads this field without the lock, after onInitResult
     * has set it under the lock.
     */
    private volatile HighAvailableObject highAvailableObject;
    private HighAvailableNetworkCommunicator networkCommunicator;
    private HighAvailableLBSService lbsService;

    /**
     * Read without the lock on the fast path of initialize(). It is set true only after the object
     * and its tracker are in place.
     */
    protected volatile boolean initialized = false;

    private volatile boolean busy = false;

    /**
     * Used when the initor fails. A concurrent request may already have built the object, so the
     * fields are cleared only if nothing was installed.
     */
    private synchronized void resetIfUninitialized() {
        if (!initialized) {
            reset();
        }
    }

    /**
     * Returns every field to its starting state so the next initialize() rebuilds from scratch.
     * setupNetworkCallback will then also fetch a fresh communicator.
     */
    private synchronized void reset() {
        highAvailableObject = null;
        networkCommunicator = null;
        lbsService = null;
        busy = false;
        initialized = false;
    }

    /**
     * Called under the lock right after the field is set. Any throw is logged and swallowed, so a
     * tracker failure never fails initialization.
     */
    private void registerHavHttpRequestTracker() {
        try {
            if (highAvailableObject == null) {
                return;
            }

            highAvailableObject.getHighAvailableTracker().setHavHttpRequestTracker(new HighAvailableTrackerCallback() {
                @Override
                public void onHavHttpRequestTrackerReport(String s) {
                    // An empty report is dropped. A report that is not valid JSON is only logged,
                    // so nothing escapes back into the native tracker.
                    if (StringUtils.isEmpty((CharSequence) s)) {
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        ReportManager.getInstance().report(jsonObject);
                    } catch (Throwable e) {
                        Logger2.error(TAG, "onHavHttpRequestTrackerReport error", e);
                    }
                }
            });

            // Set only once setHavHttpRequestTracker has returned without throwing.
            HighAvailableTrackerRegistry.setTrackerRegistered(true);
            Logger2.debug(TAG, "registerHavHttpRequestTracker success");
        } catch (Throwable e) {
            Logger2.error(TAG, "registerHavHttpRequestTracker error", e);
        }
    }

    /**
     * Needs a successful initialize() first, because the object is dereferenced with no null
     * check. The communicator is cached, so later calls do nothing until reset() clears it.
     */
    public void setupNetworkCallback() {
        if (networkCommunicator != null) {
            return;
        }

        networkCommunicator = highAvailableObject.getHighAvailableNetworkCommunicator();
        networkCommunicator.setConnectionTypeQuery(new HighAvailableNetworkCallback() {
            @Override
            public int queryConnectionType() {
                // Checks run in order: Wi-Fi, then cellular, then no network. A connection that is
                // neither Wi-Fi nor cellular stays UNKNOWN. The native side gets the enum ordinal,
                // so it depends on the declaration order of ConnectionType.
                HighAvailableNetworkCommunicator.ConnectionType connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_UNKNOWN;
                final Context cxt = SdkConfig.getContext();
                if (NetworkUtils.isWifi(cxt)) {
                    connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_WIFI;
                } else if (NetworkUtils.isXg(cxt)) {
                    connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_XG;
                } else if (!NetworkUtils.isNetworkAvailable(cxt)) {
                    connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_NONE;
                }

                return connectionType.ordinal();
            }
        });
    }

    public void initialize(String source, final HighAvailableObjectInitor.InitResultCallback callback) {
        if (initialized) {
            notifyResult(callback, true);
            return;
        }

        // The initor's outcome goes to onInitResult along with the caller's source and callback.
        HighAvailableObjectInitor.requestInit(source, success -> onInitResult(source, callback, success));
    }

    private void onInitResult(String source, HighAvailableObjectInitor.InitResultCallback callback, boolean initSuccess) {
        if (!initSuccess) {
            Logger2.warn(TAG, "V2 HighAvailable Initor failed, skip native object creation, source=" + source);
            resetIfUninitialized();
            notifyResult(callback, false);
            return;
        }

        boolean success;
        // Checks initialized again under the lock. Two initialize() calls can both pass the
        // unlocked check before either result arrives, and only the first should create an object.
        synchronized (HighAvailableObjectManager.this) {
            Logger2.info(TAG, "HighAvailable init result, source=" + source + ", appKey="
                    + SdkConfig.getAppKey() + ", isInit=" + initialized);
            try {
                if (initialized) {
                    Logger2.info(TAG, "V2 HighAvailable already init, skip createHAvailableObject");
                } else {
                    HighAvailableObject object = createHighAvailableObject();

                    // A null from the factory is treated as failure, so the catch below resets the
                    // state and reports false.
                    if (object == null) {
                        throw new IllegalStateException("createHAvailableObject returned null");
                    }

                    // The object is stored before the tracker is registered, because registration
                    // reads this field. initialized is set last, so a caller that sees it true
                    // also sees the object.
                    highAvailableObject = object;
                    registerHavHttpRequestTracker();
                    initialized = true;
                }
                success = true;
            } catch (Throwable e) {
                Logger2.error(TAG, "create V2 HighAvailableObject error, source=" + source, e);
                reset();
                success = false;
            }
        }

        // Notified outside the lock so the caller's code never runs while holding this manager's
        // monitor.
        notifyResult(callback, success);
    }

    private void notifyResult(HighAvailableObjectInitor.InitResultCallback callback, boolean success) {
        if (callback == null) {
            return;
        }

        try {
            callback.onResult(success);
        } catch (Throwable e) {
            Logger2.error(TAG, "V2 HighAvailable manager callback error, success=" + success, e);
        }
    }

    /**
     * Called under the lock, at most once per successful setup. A throw or a null return makes
     * initialize() report false.
     */
    public abstract HighAvailableObject createHighAvailableObject();
}
