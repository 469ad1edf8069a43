/*
 * Holds the service implementations of one SDK instance and calls them. A sync call is invoked
 * at once and its return value handed back. An async call is tracked by id while it is in flight
 * and invoked; a blocking one (a void method without callbacks) is done when its method returns,
 * any other is completed later by the service side (through its current request, an
 * InvocationContext). A call that fails to run is failed with its
 * throwable and completed.
 */
package com.netease.nimlib.v2.invocation;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.task.ServiceRemoteBase;
import com.netease.nimlib.task.Transaction;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {

    private final int appId;
    private final Map<Class<?>, MethodTable> tables = new HashMap<>();
    private final Map<Integer, Transaction> inFlight = new HashMap<>();

    public ServiceRegistry(int appId) {
        this.appId = appId;
    }

    public synchronized void register(Class<?> service, ServiceImpl impl) {
        tables.put(service, new MethodTable(service, impl));
    }

    public int getTimeoutMs() {
        return AsyncResult.TIMEOUT_MS;
    }

    public Object invokeCall(Transaction transaction) {
        try {
            return invoke(transaction);
        } catch (Throwable e) {
            fail(transaction, e);
            return null;
        }
    }

    public void track(Transaction transaction) {
        synchronized (inFlight) {
            inFlight.put(transaction.getId(), transaction);
        }
        try {
            Object result = invoke(transaction);
            if (transaction.isBlocking()) {
                transaction.succeed(result);
                transaction.complete();
            }
        } catch (Throwable e) {
            fail(transaction, e);
            transaction.complete();
        }
    }

    public void untrack(Transaction transaction) {
        synchronized (inFlight) {
            inFlight.remove(transaction.getId());
        }
    }

    public void complete(Transaction transaction) {
        synchronized (inFlight) {
            inFlight.remove(transaction.getId());
        }
    }

    private Object invoke(Transaction transaction) throws Throwable {
        MethodTable table;
        synchronized (this) {
            table = tables.get(transaction.getMethod().getDeclaringClass());
        }
        if (table == null) {
            throw new IllegalStateException("no implementation of " + transaction.getServiceName() + " in app " + appId);
        }
        // The service sees the call as its current request (ServiceRemoteBase.getCurrent) while
        // its method runs; finishing that request finishes the call.
        ServiceRemoteBase.setCurrent(new InvocationContext(transaction));
        try {
            return table.invokeCall(transaction);
        } finally {
            ServiceRemoteBase.clearCurrent();
        }
    }

    private void fail(Transaction transaction, Throwable e) {
        Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
        Logger2.warn("ServiceRegistry", "call failed: " + transaction.getServiceName() + "/" + transaction.getMethodName() + " " + cause);
        transaction.failThrowable(cause, false);
    }
}
