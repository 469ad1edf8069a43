/*
 * Runs one shared, retried initialization of the native HighAvailable environment for any number
 * of callers. requestInit decides under the class lock: it answers at once if the outcome is
 * known, queues the callback if an attempt is running, or reserves a new attempt number. A
 * reserved attempt runs initInternal, on the "lbs_handler" background handler when the request
 * came from the main looper. Exactly one of completeSuccess, handleInitFailure or
 * handleScheduleFailure then matches that attempt number, changes the state, drains the queued
 * callbacks and notifies them outside the lock. After three failed attempts the state stays FAILED
 * and later requests get false straight away.
 */
package com.netease.nimlib.highavailable;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableEnvironmentSettings;
import com.netease.nim.highavailable.HighAvailableExceptionCallback;
import com.netease.nim.highavailable.HighAvailableLogCallback;
import com.netease.nim.highavailable.HighAvailableObject;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.PkgInfoUtil;
import com.netease.nimlib.biz.RemoteClearTask;
import com.netease.nimlib.biz.RemoteClearTaskManager;
import com.netease.nimlib.biz.RemoteClearTaskType;
import com.netease.nimlib.ipc.IpcEventSender;
import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.argcheck.storage.PathResolver;
import com.netease.nimlib.argcheck.storage.PathType;
import com.netease.nimlib.concurrent.handler.HandlerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Init facade for HighAvailable.
 */
public class HighAvailableObjectInitor {
    /**
     * In the shown code nothing leaves SUCCEEDED or FAILED; UNINITIALIZED lets the next request
     * start an attempt, and INITIALIZING means one attempt is running.
     */
    public enum InitState {
        UNINITIALIZED,
        INITIALIZING,
        SUCCEEDED,
        FAILED
    }

    @FunctionalInterface
    public interface InitResultCallback {
        void onResult(boolean success);
    }

    private static final String LOG_TAG = "HighAvailableObjectInitor";
    /**
     * Counts attempts that were actually started; a scheduling failure gives its reserved number
     * back.
     */
    private static final int MAX_INIT_ATTEMPTS = 3;

    private static volatile InitState state = InitState.UNINITIALIZED;
    /**
     * Also serves as the identity of the running attempt: a completion whose attempt number
     * differs from this value is treated as stale and ignored.
     */
    private static int attemptCount;
    private static String activeSource = "UNKNOWN";
    private static String lastFailureSource = "UNKNOWN";
    private static String lastStage = "none";
    private static String lastCause = "none";
    /**
     * Keeps the "init rejected" warning to one per entry into FAILED; handleInitFailure clears it
     * when it moves the state to FAILED.
     */
    private static boolean rejectedLogged;
    /**
     * Guarded by the class lock; completion paths copy and clear it before notifying, so each
     * queued callback is called at most once.
     */
    private static final List<InitResultCallback> pendingCallbacks = new ArrayList<>();
    private static volatile Handler backgroundHandler;

    /**
     * Double-checked lazy lookup; the volatile field makes the handler set inside the lock visible
     * to threads that skip the lock.
     */
    private static Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            synchronized (HighAvailableObjectInitor.class) {
                if (backgroundHandler == null) {
                    backgroundHandler = HandlerManager.getInstance().getHandler("lbs_handler");
                }
            }
        }
        return backgroundHandler;
    }

    public static void requestInit(String source, InitResultCallback callback) {
        if (TextUtils.isEmpty(source)) {
            source = "UNKNOWN";
        }

        // Only decisions are made under the lock; callbacks are invoked after it is released, so
        // caller code never runs while the class lock is held.
        Boolean immediateResult = null;
        int attemptToRun = 0;

        synchronized (HighAvailableObjectInitor.class) {
            if (state == InitState.SUCCEEDED) {
                immediateResult = Boolean.TRUE;
            } else if (state == InitState.FAILED) {
                immediateResult = Boolean.FALSE;
            } else if (state == InitState.INITIALIZING) {
                // A joining caller's callback waits for the completion of the attempt already
                // running; no new attempt is started.
                if (callback != null) {
                    pendingCallbacks.add(callback);
                }
                Logger2.d(LOG_TAG, "HighAvailable init join, source=" + source
                        + ", activeSource=" + activeSource + ", attempt=" + attemptCount + "/" + MAX_INIT_ATTEMPTS
                        + ", pendingCallbacks=" + pendingCallbacks.size() + ", thread=" + Thread.currentThread().getName());
                return;
            } else if (attemptCount >= MAX_INIT_ATTEMPTS) {
                state = InitState.FAILED;
                immediateResult = Boolean.FALSE;
            } else {
                // attemptToRun records the reserved number so that the eventual completion can be
                // matched to this attempt.
                state = InitState.INITIALIZING;
                attemptCount++;
                activeSource = source;
                attemptToRun = attemptCount;
                if (callback != null) {
                    pendingCallbacks.add(callback);
                }
            }
        }

        // An immediate answer goes only to this caller's callback; it is never queued.
        if (immediateResult != null) {
            if (!immediateResult) {
                logRejectedInit(source);
            }
            invokeCallback(callback, immediateResult);
            return;
        }

        // Keep the native init off the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                final int scheduledAttempt = attemptToRun;
                // post returning false, or throwing, means the attempt never ran, so either way
                // handleScheduleFailure releases the reservation.
                boolean scheduled = getBackgroundHandler().post(() -> runInitAttempt(scheduledAttempt));
                if (!scheduled) {
                    handleScheduleFailure(
                            attemptToRun,
                            "background handler rejected init task",
                            null
                    );
                }
            } catch (Throwable t) {
                handleScheduleFailure(attemptToRun, "schedule init task", t);
            }
            return;
        }

        // Off the main thread, init runs on the caller's thread; success is still reported later
        // through the start callback, not by this return.
        initInternal(attemptToRun);
    }

    /**
     * Loads the native library, gathers settings and starts the environment; any failure before
     * the start call ends the attempt via handleInitFailure.
     */
    private static void initInternal(int attempt) {
        Logger2.d(
                LOG_TAG,
                "HighAvailable init attempt " + attempt + "/" + MAX_INIT_ATTEMPTS
                        + ", source=" + activeSource
                        + ", thread=" + Thread.currentThread().getName()
        );

        try {
            HighAvailableInstaller.install();
            HighAvailableObject.setContext(SdkConfig.getContext());

            if (!HighAvailableObject.isLoadLibSuccess()) {
                HighAvailableObject.loadLibrary();
            }
            // Checked again because loadLibrary's outcome is read only through isLoadLibSuccess.
            if (!HighAvailableObject.isLoadLibSuccess()) {
                handleInitFailure(attempt, "loadLibrary returned false", null);
                return;
            }

            // A pending HIGH_AVAILABLE remote-clear task for this package is passed as the last
            // settings flag and removed once the start succeeds.
            RemoteClearTaskManager manager = RemoteClearTaskManager.getInstance();
            RemoteClearTask task = manager.queryTask(
                    PkgInfoUtil.getPackageName(),
                    RemoteClearTaskType.HIGH_AVAILABLE
            );
            Logger2.d(LOG_TAG, "RemoteClearTaskManager queryTask in HighAvailableObjectInitor: " + task);
            boolean hasTask = task != null;
            String logDir = PathResolver.resolvePath(PathType.TYPE_LOG);
            // Without a log directory the attempt counts as failed; the directory string is joined
            // directly with "high_available", with no separator added.
            if (TextUtils.isEmpty(logDir)) {
                Logger2.w(LOG_TAG, "init high available failed, log dir is empty");
                handleInitFailure(attempt, "log directory unavailable", null);
                return;
            }

            SDKOptions options = SdkConfig.getOptions();
            // The region value defaults to 0 when there are no options or no region set.
            int appServiceRegionValue = 0;
            if (options != null && options.appServiceRegion != null) {
                appServiceRegionValue = options.appServiceRegion.getValue();
            }

            HighAvailableEnvironmentSettings settings = new HighAvailableEnvironmentSettings(
                    1,
                    appServiceRegionValue,
                    TimeZone.getDefault().getID(),
                    "im_g1",
                    logDir + "high_available",
                    logDir + "high_available",
                    SdkConfig.getAppKey(),
                    "10.11.5",
                    101105,
                    1,
                    1,
                    LogUtil.isDebugEnabled() ? 1 : 0,
                    10000,
                    2,
                    hasTask
            );

            final RemoteClearTask finalTask = task;
            final boolean finalHasTask = hasTask;
            HighAvailableObject.startHighAvailableEnvironment(
                    settings,
                    new HighAvailableLogCallback() {
                        @Override
                        public void onLog(String s) {
                            LogUtil.logHighAvailable(s);
                        }
                    },
                    new HighAvailableVoidCallback() {
                        @Override
                        public void onCallBack() {
                            Logger2.d(LOG_TAG, "startHighAvailableEnvironment onCallBack,SDKCache.getAppKey() = "
                                    + SdkConfig.getAppKey() + " " + finalTask + " " + finalHasTask);
                            try {
                                // An error while removing the task is only logged; the finally
                                // block still reports success for this attempt.
                                if (finalHasTask) {
                                    Logger2.d(LOG_TAG, "RemoteClearTaskManager remove HIGH_AVAILABLE task, ts="
                                            + finalTask.getTimestamp());
                                    RemoteClearTaskManager.getInstance().removeTask(PkgInfoUtil.getPackageName(), finalTask);
                                }
                            } catch (Throwable t) {
                                Logger2.e(LOG_TAG, "complete remote clear task error", t);
                            } finally {
                                notifySuccess(attempt);
                            }
                        }
                    },
                    new HighAvailableExceptionCallback() {
                        @Override
                        public void onExceptionDataReport(String s) {
                            LogUtil.logExceptionReport("onExceptionDataReport json = " + s);
                            // Empty payloads are dropped before JSON parsing.
                            if (TextUtils.isEmpty(s)) {
                                return;
                            }
                            try {
                                // The main process reports the parsed JSON directly; other
                                // processes wrap it as {"eventKey":"exceptions","event":data} and
                                // send it over IPC.
                                if (Logger2.isMainProcess()) {
                                    ReportManager.getInstance().report(new JSONObject(s));
                                } else {
                                    JSONObject json = new JSONObject();
                                    JSONObject data = new JSONObject(s);
                                    json.put("eventKey", "exceptions");
                                    json.put("event", data);
                                    IpcEventSender.send(json.toString());
                                }
                            } catch (Throwable t) {
                                Logger2.e(LOG_TAG, "onExceptionDataReport error", t);
                            }
                        }
                    }
            );
        } catch (Throwable t) {
            // Any throwable during setup, including one from the native start call, counts as a
            // failed attempt.
            handleInitFailure(attempt, "initInternal", t);
        }
    }

    private static void notifySuccess(int attempt) {
        completeSuccess(attempt);
    }

    private static void completeSuccess(int attempt) {
        List<InitResultCallback> callbacksToNotify;
        int totalAttempts;
        String sourceSnapshot;
        synchronized (HighAvailableObjectInitor.class) {
            // Rejects a late success from an attempt that has already been settled or replaced, so
            // it cannot flip the state or notify callbacks twice.
            if (state != InitState.INITIALIZING || attemptCount != attempt) {
                Logger2.e(LOG_TAG, "ignore stale HighAvailable success, attempt=" + attempt
                        + ", currentAttempt=" + attemptCount + ", state=" + state);
                return;
            }
            state = InitState.SUCCEEDED;
            // The callback list is snapshotted and the diagnostic fields reset to their defaults
            // while still under the lock.
            callbacksToNotify = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            totalAttempts = attemptCount;
            sourceSnapshot = activeSource;
            activeSource = "UNKNOWN";
            lastFailureSource = "UNKNOWN";
            lastStage = "none";
            lastCause = "none";
        }
        Logger2.d(
                LOG_TAG,
                "HighAvailable init succeeded, attempts=" + totalAttempts
                        + ", source=" + sourceSnapshot
                        + ", thread=" + Thread.currentThread().getName()
        );
        notifyCallbacks(callbacksToNotify, true);
    }

    private static void runInitAttempt(int attempt) {
        initInternal(attempt);
    }

    private static void handleInitFailure(int attempt, String stage, Throwable throwable) {
        List<InitResultCallback> callbacksToNotify;
        InitState nextState;
        int totalAttempts;
        String sourceSnapshot;

        synchronized (HighAvailableObjectInitor.class) {
            if (state != InitState.INITIALIZING || attemptCount != attempt) {
                Logger2.e(LOG_TAG, "ignore stale HighAvailable failure, attempt=" + attempt
                        + ", currentAttempt=" + attemptCount + ", state=" + state);
                return;
            }
            callbacksToNotify = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            totalAttempts = attemptCount;
            sourceSnapshot = activeSource;
            // Example: failures of attempts 1 and 2 go back to UNINITIALIZED, so the next
            // requestInit starts attempt 2 or 3; a failure of attempt 3 sets FAILED.
            nextState = totalAttempts >= MAX_INIT_ATTEMPTS ? InitState.FAILED : InitState.UNINITIALIZED;
            state = nextState;
            lastFailureSource = sourceSnapshot;
            lastStage = stage;
            // lastFailureSource, lastStage and lastCause are kept so that a later rejected request
            // can log why initialization gave up.
            lastCause = describeCause(throwable);
            activeSource = "UNKNOWN";
            if (nextState == InitState.FAILED) {
                rejectedLogged = false;
            }
        }

        String message = "HighAvailable init failed,"
                + " stage=" + stage
                + ", attempt=" + totalAttempts
                + "/" + MAX_INIT_ATTEMPTS
                + ", source=" + sourceSnapshot
                + ", nextState=" + nextState
                + ", thread=" + Thread.currentThread().getName();
        // Failures with a throwable are logged as errors; plain stage failures are logged as
        // warnings.
        if (throwable != null) {
            Logger2.e(LOG_TAG, message, throwable);
        } else {
            Logger2.w(LOG_TAG, message);
        }

        notifyCallbacks(callbacksToNotify, false);
    }

    /**
     * Unlike handleInitFailure, this path always returns to UNINITIALIZED and leaves lastStage and
     * lastCause untouched, because nothing was attempted.
     */
    private static void handleScheduleFailure(int attempt, String stage, Throwable throwable) {
        List<InitResultCallback> callbacksToNotify;
        InitState nextState;
        int totalAttempts;
        String sourceSnapshot;

        synchronized (HighAvailableObjectInitor.class) {
            if (state != InitState.INITIALIZING || attemptCount != attempt) {
                Logger2.e(LOG_TAG, "ignore stale HighAvailable scheduling failure, attempt=" + attempt
                        + ", currentAttempt=" + attemptCount + ", state=" + state);
                return;
            }
            callbacksToNotify = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            // The reserved attempt never ran, so give it back
            totalAttempts = --attemptCount;
            sourceSnapshot = activeSource;
            nextState = InitState.UNINITIALIZED;
            state = nextState;
            activeSource = "UNKNOWN";
        }

        String message = "HighAvailable init scheduling failed,"
                + " stage=" + stage
                + ", reservedAttempt=" + attempt
                + "/" + MAX_INIT_ATTEMPTS
                + ", actualAttempts=" + totalAttempts
                + ", source=" + sourceSnapshot
                + ", nextState=" + nextState
                + ", thread=" + Thread.currentThread().getName();
        if (throwable != null) {
            Logger2.e(LOG_TAG, message, throwable);
        } else {
            Logger2.w(LOG_TAG, message);
        }

        notifyCallbacks(callbacksToNotify, false);
    }

    private static void notifyCallbacks(List<InitResultCallback> callbacksToNotify, boolean success) {
        // Works on a detached copy, so callbacks that call requestInit do not change the list
        // being walked.
        for (InitResultCallback callback : callbacksToNotify) {
            invokeCallback(callback, success);
        }
    }

    private static void invokeCallback(InitResultCallback callback, boolean success) {
        if (callback == null) {
            return;
        }
        // A throwing callback is logged and swallowed so that the remaining callbacks are still
        // notified.
        try {
            callback.onResult(success);
        } catch (Throwable t) {
            Logger2.e(LOG_TAG, "HighAvailable init result callback error, success=" + success, t);
        }
    }

    private static String describeCause(Throwable throwable) {
        if (throwable == null) {
            return "none";
        }
        String message = throwable.getMessage();
        // Produces "ClassName: message", or only the class name when the message is empty.
        return throwable.getClass().getName() + (TextUtils.isEmpty(message) ? "" : ": " + message);
    }

    private static void logRejectedInit(String source) {
        boolean shouldLog;
        int totalAttempts;
        String failureSourceSnapshot;
        String stageSnapshot;
        String causeSnapshot;
        synchronized (HighAvailableObjectInitor.class) {
            // The flag is set even when already true, so only the first rejection after entering
            // FAILED logs; concurrent rejections race only for the flag.
            shouldLog = !rejectedLogged;
            rejectedLogged = true;
            totalAttempts = attemptCount;
            failureSourceSnapshot = lastFailureSource;
            stageSnapshot = lastStage;
            causeSnapshot = lastCause;
        }
        if (!shouldLog) {
            return;
        }
        String message = "HighAvailable init rejected,"
                + " state=" + InitState.FAILED
                + ", attempt=" + totalAttempts
                + "/" + MAX_INIT_ATTEMPTS
                + ", requestSource=" + source
                + ", lastFailureSource=" + failureSourceSnapshot
                + ", lastStage=" + stageSnapshot
                + ", lastCause=" + causeSnapshot
                + ", thread=" + Thread.currentThread().getName();
        Logger2.w(LOG_TAG, message);
    }
}
