/*
 * The entry to the SDK's services, as its Flutter plugin calls them. A V2 service (V2NIM...)
 * comes from ServiceProxies, through the InvocationManager. Otherwise getService gives an observer interface (a name ending in
 * "Observer") whose methods register the observer under "<interface>/<method>" with
 * task.RequestDispatcher, or a service interface whose calls run on its implementation with a
 * transaction of their own: the future returned hands the transaction's result to its callback.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.biz.service.AIServiceImpl;
import com.netease.nimlib.biz.service.MockTestServiceStub;
import com.netease.nimlib.sdk.ai.NIMAIService;
import com.netease.nimlib.sdk.test.MockTestService;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.task.RequestDispatcher;
import com.netease.nimlib.task.ServiceRemoteBase;
import com.netease.nimlib.v2.invocation.ServiceProxies;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<>();
    /** The implementations that are not named by the rule in serviceProxy. */
    private static final Map<Class<?>, Class<?>> impls = new HashMap<>();

    static {
        impls.put(NIMAIService.class, AIServiceImpl.class);
        impls.put(MockTestService.class, MockTestServiceStub.class);
    }

    private NIMClient() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        if (clazz.getSimpleName().startsWith("V2NIM")) {
            return ServiceProxies.get(clazz);
        }
        Object service = services.get(clazz);
        if (service == null) {
            service = clazz.getSimpleName().endsWith("Observer") ? observerProxy(clazz) : serviceProxy(clazz);
            services.put(clazz, service);
        }
        return (T) service;
    }

    private static Object observerProxy(Class<?> clazz) {
        return Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
                int hash = System.identityHashCode(proxy);
                return "hashCode".equals(method.getName()) ? hash : clazz.getName() + "@" + Integer.toHexString(hash);
            }
            RequestDispatcher.register(clazz.getSimpleName() + "/" + method.getName(), (Observer<?>) args[0], (Boolean) args[1]);
            return null;
        });
    }

    /**
     * The implementation is the class named "<package>.service.<name>Impl" one level up from the
     * interface's package root ("sdk.qchat.QChatService" → "qchat.service.QChatServiceImpl"),
     * unless impls names it. A call's transaction is its current request (ServiceRemoteBase's).
     */
    private static Object serviceProxy(Class<?> clazz) {
        String name = clazz.getName().replace(".sdk.", ".");
        name = name.substring(0, name.lastIndexOf('.')) + ".service." + clazz.getSimpleName() + "Impl";
        final Object impl;
        try {
            Class<?> implClass = impls.get(clazz);
            impl = (implClass != null ? implClass : Class.forName(name)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no implementation of " + clazz.getName(), e);
        }
        return Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(impl, args);
            }
            Call call = new Call();
            ServiceRemoteBase.setCurrent(call);
            try {
                call.returned = method.invoke(impl, args);
            } catch (InvocationTargetException e) {
                call.setException(e.getCause()).reply();
                if (!InvocationFuture.class.isAssignableFrom(method.getReturnType())) {
                    throw e.getCause();
                }
            } finally {
                ServiceRemoteBase.clearCurrent();
            }
            return InvocationFuture.class.isAssignableFrom(method.getReturnType()) ? call : call.returned;
        });
    }

    /**
     * One call's transaction and the future its caller holds.
     */
    private static final class Call extends RequestContext implements AbortableFuture<Object> {
        Object returned;
        private RequestCallback<Object> callback;
        private boolean done;

        @Override
        public synchronized void setCallback(RequestCallback<Object> callback) {
            this.callback = callback;
            if (done) {
                deliver();
            }
        }

        @Override
        public boolean abort() {
            return returned instanceof AbortableFuture && ((AbortableFuture<?>) returned).abort();
        }

        @Override
        protected synchronized void onFinish() {
            done = true;
            deliver();
        }

        private void deliver() {
            RequestCallback<Object> cb = callback;
            callback = null;
            if (cb == null) {
                return;
            }
            if (getException() != null) {
                cb.onException(getException());
            } else if (getResultCode() == 200) {
                cb.onSuccess(getResult());
            } else {
                cb.onFailed(getResultCode());
            }
        }
    }
}
