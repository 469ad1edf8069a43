package app.bridge2

import app.bridge.CallbackDispatcher
import app.ns.MainActivity
import io.flutter.plugin.common.BinaryMessenger

/**
 * Holds no state. It only registers a handler on the channel named "fim/notify_stack".
 */
class NotifyStackChannel(val activity: MainActivity, messenger: BinaryMessenger) {
    init {
        k5.q_2(messenger, "fim/notify_stack").b(CallbackDispatcher(this, 13))
    }
}
