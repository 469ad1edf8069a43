/*
 * Builds a lookup of a service interface's declared methods and invokes the matching one on a
 * fixed implementation. The key is the method name plus the simple names of its parameter types,
 * so send(String, int) becomes "send_String_int".
 */
package com.netease.nimlib.v2.invocation;

import com.netease.nimlib.task.Transaction;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MethodTable {

    private final Map<String, Method> methods = new HashMap<>();
    private ServiceImpl target;

    public MethodTable(Class<?> service, ServiceImpl target) {
        // getDeclaredMethods leaves out inherited methods, so only methods declared directly on
        // the service can be resolved.
        for (Method method : service.getDeclaredMethods()) {
            methods.put(keyOf(method), method);
        }

        this.target = target;
    }

    private String keyOf(Method method) {
        StringBuilder key = new StringBuilder();
        key.append(method.getName());
        for (Class<?> type : method.getParameterTypes()) {
            key.append("_").append(type.getSimpleName());
        }

        return key.toString();
    }

    public ServiceImpl getTarget() {
        return target;
    }

    public Object invokeCall(Transaction call) throws Throwable {
        // The call's method must have a matching key in this table; otherwise get returns null and
        // the dereference throws. A reflective call wraps any exception the target throws in
        // InvocationTargetException.
        return methods.get(keyOf(call.getMethod())).invoke(target, call.getArgs());
    }
}
