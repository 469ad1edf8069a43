/*
 * The V2 services of the started SDK: the SDK's start sets up the invocation proxy and registers
 * the service implementations; get hands out a dynamic proxy of a service interface whose calls go
 * through the InvocationManager to the registered implementation.
 */
package com.netease.nimlib.v2.invocation;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ServiceProxies {

    private static volatile InvocationProxy proxy;
    private static Context context;
    private static int appId;
    private static final Map<Class<?>, ServiceImpl> services = new LinkedHashMap<>();

    private ServiceProxies() {
    }

    /**
     * The proxy (and the manager's worker thread) is made on the first call of a service.
     */
    public static synchronized void init(Context context, int appId) {
        ServiceProxies.context = context;
        ServiceProxies.appId = appId;
    }

    public static synchronized void register(Class<?> service, ServiceImpl impl) {
        services.put(service, impl);
        if (proxy != null) {
            proxy.register(service, impl);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, requireProxy());
    }

    private static synchronized InvocationProxy requireProxy() {
        if (proxy == null) {
            if (context == null) {
                throw new IllegalStateException("SDK not inited!");
            }
            proxy = new InvocationProxy(context, appId);
            for (Map.Entry<Class<?>, ServiceImpl> entry : services.entrySet()) {
                proxy.register(entry.getKey(), entry.getValue());
            }
        }
        return proxy;
    }
}
