package app.bridge2

import app.bridge.CallbackDispatcher
import app.ns.MainActivity

/**
 * Holds no state. It only registers a handler on the channel named "fim/notify_stack".
 */
class NotifyStackChannel(val activity: MainActivity, messenger: U4.a_2) {
    init {
        k5.q_2(messenger, "fim/notify_stack").b(CallbackDispatcher(this, 13))
    }
}
