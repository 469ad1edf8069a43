// Stand-in for the Flutter engine's DartExecutor (io.flutter.embedding.engine.dart). There is no
// Dart VM here: the Dart side is whoever drives this object (the start command or a test). It sends
// calls to the app's channel handlers with invokeFromDart and answers the app's own invocations
// through the handlers it sets with setDartHandler. A channel without a handler answers
// notImplemented, as a missing plugin does in Flutter.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            appHandlers.remove(channel);
        } else {
            appHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        deliver(dartHandlers.get(channel), call, reply);
    }

    /** Dart side: sets the handler that answers what the app invokes on channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: sends a call to the app's handler on channel; reply gets its answer. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        deliver(appHandlers.get(channel), new MethodCall(method, arguments), reply);
    }

    /** The channel names that have an app handler. */
    public java.util.Set<String> channels() {
        return appHandlers.keySet();
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.Result result = reply != null ? reply : new Reply(null);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result instanceof Reply ? result : new Reply(result));
        }
    }

    /**
     * The result object a handler receives; it hands each answer on to the caller's result. It is
     * also the app.plugin.ChannelResult that the app casts its results to.
     */
    static final class Reply implements app.plugin.ChannelResult {
        private final MethodChannel.Result target;

        Reply(MethodChannel.Result target) {
            this.target = target;
        }

        @Override
        public MethodChannel.Result getDelegate() {
            return target;
        }

        @Override
        public void success(Object result) {
            if (target != null) target.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (target != null) target.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            if (target != null) target.notImplemented();
        }
    }
}
