/*
 * Sends each Transaction to the ServiceRegistry and tracks the asynchronous ones. A sync
 * transaction is invoked directly and its result is returned. An async one gets an AsyncResult
 * stored under its id and is tracked by the registry. Its result arrives later through
 * completeRequest, which fills the AsyncResult and posts its timeout check to the caller's looper
 * or the default handler. cancelRequest drops a pending entry. Every public entry point throws
 * until markInitialized has been called.
 */
package com.netease.nimlib.v2.invocation;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.argcheck.ElapsedTimer;
import com.netease.nimlib.concurrent.handler.HandlerManager;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.report.TransactionReporter;
import com.netease.nimlib.task.Transaction;
import com.netease.nimlib.task.TransactionDispatcher;

import java.util.HashSet;
import java.util.Set;

/**
 * V2 接口调用的分发与结果管理
 */

public class InvocationManager {

    /**
     * Static, so one call to markInitialized enables every instance. Nothing shown ever sets it
     * back to false.
     */
    private static boolean initialized = false;
    /**
     * Guarded by synchronizing on the map itself, because dispatch, removePending and handleResult
     * can run on different threads.
     */
    private final SparseArray<AsyncResult> pending = new SparseArray<>();
    private final Handler handler;
    private final ServiceRegistry transport;
    private final TransactionDispatcher dispatcher;
    /**
     * Service and method pairs that do not log the not-configured warning.
     */
    private final Set<Pair<String, String>> trackedPairs = new HashSet<>();

    private int timeoutMs;

    public static void markInitialized() {
        initialized = true;
    }

    public InvocationManager(Context context, ServiceRegistry registry) {
        handler = HandlerManager.getHandler(context);
        dispatcher = new TransactionDispatcher(handler);
        transport = registry;

        timeoutMs = registry.getTimeoutMs();
        registerTrackedCalls();
    }

    private Object dispatch(final Transaction transaction) {
        // A skipped transaction returns null, which the proxy turns into a zero default for
        // primitive sync return types.
        if (dispatcher.shouldSkip(transaction)) {
            return null;
        }
        TransactionReporter.getInstance().reportStart(transaction);
        // The not-configured case is only logged; the call still goes ahead.
        if (!AppConfig.isConfigured() && !isTrackedCall(transaction)) {
            AppConfig.logNotConfigured();
        }

        if (transaction.isSync()) {
            Object result = transport.invokeCall(transaction);
            TransactionReporter.getInstance().reportEnd(transaction);
            return result;
        }

        // Storing the entry and tracking it under the same lock means handleResult, which also
        // takes this lock, cannot run between the two steps.
        synchronized (pending) {
            AsyncResult entry = new AsyncResult<>((transaction));
            pending.put(transaction.getId(), entry);

            transport.track(transaction);

            return entry;
        }
    }

    private boolean isTrackedCall(Transaction transaction) {
        Pair<String, String> methodPair = new Pair<>(transaction.getServiceName(), transaction.getMethodName());

        // Pair compares both names, so a freshly built pair matches a stored one.
        return trackedPairs.contains(methodPair);
    }

    /**
     * Returns false when the transaction is no longer pending, either completed or already
     * canceled. untrack runs outside the lock.
     */
    private boolean removePending(Transaction transaction) {
        synchronized (pending) {
            AsyncResult ret = pending.get(transaction.getId());

            if (ret == null) {
                return false;
            }

            pending.remove(transaction.getId());
        }
        boolean ret = false;
        try {
            transport.untrack(transaction);
            ret = true;
        } catch (Throwable e) {
        }
        return ret;
    }

    private void handleResult(Transaction transaction) {
        Logger2.debug("MultiInvocationManager", "execution result: " + transaction);
        final AsyncResult entry;
        // Taking the entry out under the lock completes each transaction at most once. A result
        // that arrives after a cancel finds null and is dropped.
        synchronized (pending) {
            entry = pending.get(transaction.getId());
            pending.remove(transaction.getId());
        }

        if (entry != null) {
            entry.setResult(transaction.getCode(), transaction.getReply());
            transport.complete(transaction);

            // getHandler can return the caller's handler only once, so it is called once here. It
            // returns null if the caller had no looper or that thread has ended, and then the
            // manager's own handler is used.
            Handler transactionHandler = transaction.getHandler();
            Handler callbackHandler = transactionHandler == null ? handler : transactionHandler;

            final boolean calling = transactionHandler != null;
            // The timeout check runs on the chosen handler, and the elapsed time is logged
            // together with whether the caller's handler was used.
            callbackHandler.post(ElapsedTimer.wrap(new Runnable() {
                @Override
                public void run() {
                    entry.checkTimeout();
                }
            }, Integer.MAX_VALUE, new ElapsedTimer.ElapsedCallback() {
                @Override
                public void onElapsed(long elapsed) {
                    Logger2.debug("MultiInvocationManager", "execution result(elapse=" + elapsed + " calling=" + calling + "): " + transaction);
                }
            }));
        }
    }

    public boolean cancelRequest(Transaction transaction) {
        checkInitialized();
        return removePending(transaction);
    }

    public void completeRequest(Transaction transaction) {
        checkInitialized();
        handleResult(transaction);
    }

    public Object sendRequest(Transaction transaction) {
        checkInitialized();
        return dispatch(transaction);
    }

    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("SDK not inited!");
        }
    }

    /**
     * Adding or removing a chatroom listener is allowed before the app configuration exists
     * without logging the warning.
     */
    private void registerTrackedCalls() {
        trackedPairs.add(new Pair<>("V2NIMChatroomService", "addChatroomListener"));
        trackedPairs.add(new Pair<>("V2NIMChatroomService", "removeChatroomListener"));
    }
}
