/*
 * Runs the requests of the request proxy (V2ServiceProxyHandler) on the service implementations
 * registered here: the request is the current one (ServiceRemoteBase.getCurrent) while its method
 * runs; a sync request gets the method's return value, a void one without callbacks is finished
 * when its method returns, the rest are finished by the service. Also posts what a service hands
 * to its caller (progress) to the main thread, and keeps the observers of the SDK's V1 events by key
 * "<observer interface>/<method>": register adds or removes one (an added one is given the event's
 * current value, if it has one, on the main thread: ObserverDispatcher), dispatch tells every
 * observer of the key, on the dispatching thread.
 */
package com.netease.nimlib.task;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RequestDispatcher {

    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private static final Map<String, List<Observer>> observers = new ConcurrentHashMap<>();

    private RequestDispatcher() {
    }

    public static void register(Class<?> service, Object impl) {
        services.put(service, impl);
    }

    public static Object dispatch(RequestContext context) {
        Object impl = services.get(context.getMethod().getDeclaringClass());
        if (impl == null) {
            context.setError(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(), "no implementation of " + context.getMethod().getDeclaringClass().getSimpleName()).finish();
            return null;
        }
        ServiceRemoteBase.setCurrent(context);
        try {
            Object result = context.getMethod().invoke(impl, context.getArgs());
            if (context.isVoidReturn()) {
                context.setResultCode(200).finish();
            }
            return result;
        } catch (InvocationTargetException e) {
            context.setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL.getCode(), String.valueOf(e.getCause())).finish();
            return null;
        } catch (IllegalAccessException e) {
            context.setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL.getCode(), e.toString()).finish();
            return null;
        } finally {
            ServiceRemoteBase.clearCurrent();
        }
    }

    public static void dispatch(Runnable runnable, RequestContext context) {
        post(runnable);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void register(String key, Observer<?> observer) {
        register(key, observer, true);
    }

    public static void register(String key, Observer<?> observer, boolean register) {
        List<Observer> list = observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
            new ObserverDispatcher(new Handler(Looper.getMainLooper())).observeEvent(key, observer);
        }
    }

    @SuppressWarnings("unchecked")
    public static void dispatch(String key, Object event) {
        List<Observer> list = observers.get(key);
        if (list == null) {
            return;
        }
        for (Observer observer : list) {
            try {
                observer.onEvent(event);
            } catch (Throwable t) {
                Logger2.error("RequestDispatcher", "observer of " + key + " failed", t);
            }
        }
    }
}
