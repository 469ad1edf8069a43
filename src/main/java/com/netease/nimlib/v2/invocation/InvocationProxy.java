/*
 * Dynamic-proxy handler that turns each call on a V2 service interface into an Invocation and
 * passes it to InvocationManager. The method signature decides the mode. Methods with callback
 * parameters run asynchronously through a CallbackInvocation. Void methods run asynchronously and
 * are marked blocking. Methods that return any other value run synchronously. A @Priority
 * annotation is read only for asynchronous calls. A null result from a synchronous call with a
 * primitive return type becomes zero, so unboxing the proxy's return value does not fail.
 */
package com.netease.nimlib.v2.invocation;

import android.content.Context;

import com.netease.nimlib.annotation.Priority;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMMultiService;
import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class InvocationProxy implements InvocationHandler {

    private InvocationManager invocationManager;
    private ServiceRegistry registry;

    private int appId;

    public InvocationProxy(Context context, int appId) {
        this.appId = appId;

        registry = new ServiceRegistry(appId);
        invocationManager = new InvocationManager(context, registry);
    }

    public void register(Class<?> service, ServiceImpl impl) {
        registry.register(service, impl);
    }

    @Override
    public Object invoke(Object o, Method method, Object[] args) throws Throwable {
        boolean sync = true;
        int priority = 0;
        // Only void and Void return types are blocking, and even these lose the flag when a
        // callback parameter is present.
        boolean blocking = isBlocking(method);
        // 既非 void 也非异步结果的返回值需要同步获取
        boolean returnsValue = !blocking && !method.getReturnType().isAssignableFrom(AsyncResult.class);

        int successCallbackIndex = -1;
        int failureCallbackIndex = -1;
        int progressCallbackIndex = -1;
        boolean hasCallback = false;
        Class<?>[] parameterTypes = method.getParameterTypes();
        // If a method has several parameters of the same callback kind, the last one's index wins.
        for (int i = 0; i < parameterTypes.length; i++) {
            if (V2NIMSuccessCallback.class.isAssignableFrom(parameterTypes[i])) {
                hasCallback = true;
                successCallbackIndex = i;
            } else if (V2NIMFailureCallback.class.isAssignableFrom(parameterTypes[i])) {
                hasCallback = true;
                failureCallbackIndex = i;
            } else if (V2NIMProgressCallback.class.isAssignableFrom(parameterTypes[i])) {
                hasCallback = true;
                progressCallbackIndex = i;
            }
        }

        // Callback parameters override everything else. Methods of V2NIMMultiService (or its
        // supertypes) without callbacks stay synchronous whatever they return. Other methods are
        // synchronous only if returnsValue is true. For example, void foo() gives sync=false and
        // blocking=true, while String bar() gives sync=true.
        if (hasCallback) {
            sync = false;
            blocking = false;
        } else if (!isMultiServiceMethod(method)) {
            sync = returnsValue;
        }

        if (!sync) {
            priority = extractPriority(method);
        }

        Invocation invoker;
        if (hasCallback) {
            CallbackInvocation callbackInvoker = new CallbackInvocation<>(invocationManager);
            invoker = callbackInvoker;

            if (successCallbackIndex != -1) {
                callbackInvoker.setSuccessCallback((V2NIMSuccessCallback) args[successCallbackIndex]);
            }

            if (failureCallbackIndex != -1) {
                callbackInvoker.setFailureCallback((V2NIMFailureCallback) args[failureCallbackIndex]);
            }

            if (progressCallbackIndex != -1) {
                callbackInvoker.setProgressCallback((V2NIMProgressCallback) args[progressCallbackIndex]);
            }
        } else {
            invoker = new Invocation(invocationManager);
        }


        // setSync must come before captureLooper, which reads sync. setBlocking comes last because
        // it returns Transaction, which ends the Invocation chain.
        invoker
                .setArgs(args)
                .setMethod(method)
                .setSync(sync)
                .setPriority(priority)
                .captureLooper()
                .setBlocking(blocking);

        invoker.setAppId(appId);

        Object result = invocationManager.sendRequest(invoker);
        if (sync) {
            // For an int method whose call returned null, this returns 0 instead of null.
            return DefaultValues.withDefault(method.getReturnType(), result);
        }

        return result;
    }

    private static boolean isBlocking(Method method) {
        return method.getReturnType().equals(void.class) || method.getReturnType().equals(Void.class);
    }

    private static boolean isMultiServiceMethod(Method method) {
        if (method == null) {
            return false;
        }

        // True when the declaring interface is V2NIMMultiService itself or one of its supertypes.
        return method.getDeclaringClass().isAssignableFrom(V2NIMMultiService.class);
    }

    private int extractPriority(Method method) {
        Priority priority = method.getAnnotation(Priority.class);
        int level = 0;
        if (priority != null) {
            level = priority.value();
        }

        return level;
    }

    public static class DefaultValues {
        /**
         * Zero values for the primitive types that are listed, keyed by their primitive class.
         */
        private static final Map<Class, Object> defaults = new HashMap<>(7);

        static {
            defaults.put(int.class, 0);
            defaults.put(long.class, 0L);
            defaults.put(boolean.class, false);
            defaults.put(byte.class, (byte) 0);
            defaults.put(float.class, 0f);
            defaults.put(double.class, 0D);
            defaults.put(char.class, '\0');
            defaults.put(short.class, (short) 0);
        }

        public static Object withDefault(Class prototype, Object actual) {
            return resolveDefault(prototype, actual);
        }

        private static Object resolveDefault(Class prototype, Object actual) {
            // A non-null result, or any return type not in the map such as an object type, is
            // returned unchanged.
            if (actual != null || !defaults.containsKey(prototype)) {
                return actual;
            } else {
                return defaults.get(prototype);
            }
        }
    }
}
