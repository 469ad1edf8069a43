// Stand-in for the Flutter embedding's BinaryMessenger (io.flutter.plugin.common): the link between
// the app's channels and the Dart side. Calls pass as MethodCall objects; no codec is needed here.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or with null, clears) the app's handler for calls that the Dart side sends on channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the app to the Dart side; reply, when given, receives the Dart side's answer. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
