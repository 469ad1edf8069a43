/*
 * Tracks offline-send recovery actions by recovery id and action name, and keeps one context per
 * recovery id for later attachment to a message. startAction registers an in-flight action at most
 * once per key, stores an ACCEPTED dispatch (or STATE_IN_PROGRESS for a duplicate) and returns a
 * token. finishAction removes the record, updates the context if it still belongs to that record,
 * and reports the result with its duration. recordDispatch stores a dispatch outcome without
 * starting an action. Contexts are written under the recovery id but read and removed by the id
 * passed to consumeMessageContext or removeMessageContext, so the two ids must match. Every map
 * change happens under LOCK, while reporting runs outside it.
 */
package com.netease.nimlib.report;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.report.type.ReportEventType;

public final class OfflineSendRecoveryReporter {

    private static final String LOG_TAG = "OfflineSendRecoveryReporter";

    // Message contexts older than five minutes are treated as expired
    private static final long CONTEXT_TTL_MS = 5 * 60 * 1000L;

    /**
     * In-flight actions keyed by recoveryId:action; putIfAbsent keeps at most one per key.
     */
    private static final ConcurrentMap<String, ActionRecord> actions = new ConcurrentHashMap<>();
    /**
     * Latest dispatch, and possibly result, per recovery id; each store replaces the previous
     * entry.
     */
    private static final ConcurrentMap<String, MessageRecoveryContext> messageContexts = new ConcurrentHashMap<>();
    /**
     * Makes check-then-act steps spanning both maps atomic, which the concurrent maps alone do
     * not.
     */
    private static final Object LOCK = new Object();

    /**
     * Empty ids or a null result are ignored. elapsedRealtime makes the five-minute expiry immune
     * to wall-clock changes. The stored context has no action record, so no later finishAction
     * will update it.
     */
    public static void recordDispatch(String recoveryId, String action, DispatchResult dispatchResult, String reason) {
        if (TextUtils.isEmpty(recoveryId) || TextUtils.isEmpty(action) || dispatchResult == null) {
            return;
        }
        try {
            long now = SystemClock.elapsedRealtime();
            synchronized (LOCK) {
                storeDispatch(recoveryId, action, dispatchResult, reason, now, null);
            }
        } catch (Throwable e) {
            Logger2.e(LOG_TAG, "recordDispatch exception", e);
        }
    }

    /**
     * Returns null for empty input, for an action already in progress, or on error. A duplicate
     * still replaces the context with STATE_IN_PROGRESS but links it to the existing record, so
     * finishing that running action still updates the context.
     */
    public static ActionToken startAction(String recoveryId, String action) {
        if (TextUtils.isEmpty(recoveryId) || TextUtils.isEmpty(action)) {
            return null;
        }
        try {
            String key = actionKey(recoveryId, action);
            long now = SystemClock.elapsedRealtime();
            ActionRecord record = new ActionRecord(recoveryId, action, now);
            synchronized (LOCK) {
                ActionRecord existing = actions.putIfAbsent(key, record);
                if (existing != null) {
                    storeDispatch(recoveryId, action, DispatchResult.STATE_IN_PROGRESS, "action_in_progress", now, existing);
                    return null;
                }
                storeDispatch(recoveryId, action, DispatchResult.ACCEPTED, null, now, record);
                return new ActionToken(record);
            }
        } catch (Throwable e) {
            Logger2.e(LOG_TAG, "startAction exception", e);
        }
        return null;
    }

    private static String actionKey(String recoveryId, String action) {
        // For example, "m1" and "resend" give the key "m1:resend".
        return recoveryId + ":" + action;
    }

    /**
     * Drops the token, so an action started this way can only be ended by the string-based
     * finishAction.
     */
    public static boolean tryStartAction(String recoveryId, String action) {
        return startAction(recoveryId, action) != null;
    }

    /**
     * Removes whatever record holds the key, whichever start created it, and returns silently if
     * none does. The duration is clamped at zero. For example, start 10000 and now 10250 give 250
     * ms.
     */
    public static void finishAction(String recoveryId, String action, RecoveryResult result, String reason) {
        if (TextUtils.isEmpty(recoveryId) || TextUtils.isEmpty(action) || result == null) {
            return;
        }
        try {
            ActionRecord record;
            long durationMs;
            synchronized (LOCK) {
                record = actions.remove(actionKey(recoveryId, action));
                if (record == null) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                durationMs = Math.max(0L, now - record.startTime);
                updateMessageContext(record, result, reason);
            }
            // Reporting happens after the lock is released, so a slow report never blocks other
            // callers.
            reportAction(record, result, reason, durationMs);
        } catch (Throwable e) {
            Logger2.e(LOG_TAG, "finishAction exception", e);
        }
    }

    /**
     * Does nothing if the action is already running; otherwise it reports immediately with a
     * duration near zero.
     */
    public static void startAndFinishAction(String recoveryId, String action, RecoveryResult result, String reason) {
        ActionToken token = startAction(recoveryId, action);
        if (token == null) {
            return;
        }
        finishAction(token, result, reason);
    }

    public static void removeMessageContext(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        synchronized (LOCK) {
            messageContexts.remove(messageId);
        }
    }

    /**
     * The two-argument remove only succeeds if this exact record is still mapped. A token whose
     * record was already finished, or replaced by a newer start, therefore neither finishes the
     * newer action nor reports twice.
     */
    public static void finishAction(ActionToken token, RecoveryResult result, String reason) {
        if (token == null || result == null) {
            return;
        }
        try {
            ActionRecord record = token.record;
            long durationMs;
            synchronized (LOCK) {
                if (!actions.remove(actionKey(record.recoveryId, record.action), record)) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                durationMs = Math.max(0L, now - record.startTime);
                updateMessageContext(record, result, reason);
            }
            reportAction(record, result, reason, durationMs);
        } catch (Throwable e) {
            Logger2.e(LOG_TAG, "finishAction exception", e);
        }
    }

    /**
     * One-shot read: the context is removed even when it is expired. For example, stored at 1000
     * and read at 301000 gives a difference of 300000, which reaches the TTL, so null is returned.
     */
    public static JSONObject consumeMessageContext(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return null;
        }
        try {
            MessageRecoveryContext context;
            long now = SystemClock.elapsedRealtime();
            synchronized (LOCK) {
                context = messageContexts.remove(messageId);
            }
            if (context != null && now - context.timestamp >= CONTEXT_TTL_MS) {
                return null;
            }
            if (context == null) {
                return null;
            }
            return context.toJson();
        } catch (Throwable e) {
            Logger2.e(LOG_TAG, "consumeMessageContext exception", e);
            return null;
        }
    }

    private static void updateMessageContext(ActionRecord record, RecoveryResult result, String reason) {
        // The caller must hold LOCK. The context is replaced only while it still points at this
        // record, so a later dispatch for the same id is not overwritten. The original timestamp
        // and dispatch result are kept, so expiry still counts from the dispatch.
        MessageRecoveryContext context = messageContexts.get(record.recoveryId);
        if (context != null && context.record == record) {
            messageContexts.put(record.recoveryId, new MessageRecoveryContext(record.recoveryId, record.action, context.dispatchResult, result, reason, context.timestamp, record));
        }
    }

    private static void reportAction(ActionRecord record, RecoveryResult result, String reason, long durationMs) {
        JSONObject extContent = new JSONObject();
        try {
            extContent.put("recovery_id", record.recoveryId);
            extContent.put("recovery_action", record.action);
            // Always reported as accepted, because only a start stored as ACCEPTED creates a
            // record that can be finished.
            extContent.put("recovery_dispatch_result", DispatchResult.ACCEPTED.getValue());
            extContent.put("recovery_result", result.getValue());
            if (!TextUtils.isEmpty(reason)) {
                extContent.put("recovery_reason", reason);
            }
            extContent.put("duration_ms", durationMs);
            extContent.put("single_process_mode", SdkConfig.isSingleProcessMode());
        } catch (Throwable e) {
            Logger2.e(LOG_TAG, "build action context exception", e);
        }
        String info = "offline send recovery, action=" + record.action
                + ", result=" + result.getValue()
                + (TextUtils.isEmpty(reason) ? "" : ", reason=" + reason);
        // The result's extensionCode is the numeric code of the report. If building the JSON
        // failed part way, the partly built JSON is still sent.
        ReportHelper.report(ReportEventType.kOfflineSendRecovery, record.action, result.getExtensionCode(), extContent.toString(), info);
    }

    /**
     * Expiry only runs from storeDispatch, so stale entries are pruned on writes. The two-argument
     * remove skips entries that were replaced during iteration.
     */
    private static void expireStaleContexts(long now) {
        for (Map.Entry<String, MessageRecoveryContext> entry : messageContexts.entrySet()) {
            if (now - entry.getValue().timestamp >= CONTEXT_TTL_MS) {
                messageContexts.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    private static void storeDispatch(String recoveryId, String action, DispatchResult dispatchResult, String reason, long now, ActionRecord actionRecord) {
        expireStaleContexts(now);
        // The result is null because no outcome exists yet.
        messageContexts.put(recoveryId, new MessageRecoveryContext(recoveryId, action, dispatchResult, null, reason, now, actionRecord));
    }

    public enum DispatchResult {
        ACCEPTED("accepted"),
        RATE_LIMITED("rate_limited"),
        STATE_IN_PROGRESS("state_in_progress"),
        NOT_NEEDED("not_needed"),
        NOT_SUPPORTED("not_supported"),
        POLICY_BLOCKED("policy_blocked"),
        NOT_ELIGIBLE("not_eligible");

        private final String value;

        DispatchResult(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RecoveryResult {
        SUCCESS("success", 0),
        FAILED("failed", 1),
        TIMEOUT("timeout", 2),
        CANCELED("canceled", 3);

        private final String value;
        private final int extensionCode;

        RecoveryResult(String value, int extensionCode) {
            this.value = value;
            this.extensionCode = extensionCode;
        }

        public int getExtensionCode() {
            return extensionCode;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Opaque handle; the private constructor means only startAction can create one.
     */
    public static final class ActionToken {
        private final ActionRecord record;

        private ActionToken(ActionRecord record) {
            this.record = record;
        }
    }

    public static final class ActionRecord {
        final String recoveryId;
        final String action;
        final long startTime;

        public ActionRecord(String recoveryId, String action, long startTime) {
            this.recoveryId = recoveryId;
            this.action = action;
            this.startTime = startTime;
        }
    }

    /**
     * record ties a context to the action that produced it, and updateMessageContext compares it
     * by identity.
     */
    public static final class MessageRecoveryContext {
        final String recoveryId;
        final String action;
        final DispatchResult dispatchResult;
        final RecoveryResult result;
        final String reason;
        final long timestamp;
        final ActionRecord record;

        public MessageRecoveryContext(String recoveryId, String action, DispatchResult dispatchResult, RecoveryResult result, String reason, long timestamp, ActionRecord record) {
            this.recoveryId = recoveryId;
            this.action = action;
            this.dispatchResult = dispatchResult;
            this.result = result;
            this.reason = reason;
            this.timestamp = timestamp;
            this.record = record;
        }

        /**
         * dispatchResult is non-null on every construction path. The result and reason keys are
         * left out when they are absent.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("offline_recovery_triggered", true);
                json.put("offline_recovery_id", recoveryId);
                json.put("offline_recovery_action", action);
                json.put("offline_recovery_dispatch_result", dispatchResult.getValue());
                if (result != null) {
                    json.put("offline_recovery_result", result.getValue());
                }
                if (!TextUtils.isEmpty(reason)) {
                    json.put("offline_recovery_reason", reason);
                }
            } catch (Throwable e) {
                Logger2.e(LOG_TAG, "build message context exception", e);
            }
            return json;
        }
    }
}
