// Stand-in for the Flutter embedding's MethodCall (io.flutter.plugin.common): one call on a method
// channel, its method name and its arguments.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /** The value under key when the arguments are a map; null when there are none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
