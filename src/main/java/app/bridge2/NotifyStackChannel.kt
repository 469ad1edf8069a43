/*
 * Registers the "fim/notify_stack" channel and sends its calls to CallbackDispatcher with the
 * number 13.
 */
package app.bridge2

import app.bridge.CallbackDispatcher
import app.ns.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class NotifyStackChannel(val activity: MainActivity, messenger: BinaryMessenger) {
    init {
        MethodChannel(messenger, "fim/notify_stack").setMethodCallHandler(CallbackDispatcher(this, 13))
    }
}
