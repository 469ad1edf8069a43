package app.bridge2

import android.content.Context
import app.bridge.CallbackDispatcher

/**
 * Holds no state. It only registers a handler on the channel named "fim/device".
 */
class DeviceChannel(val context: Context, messenger: U4.a_2) {
    init {
        k5.q_2(messenger, "fim/device").b(CallbackDispatcher(this, 9))
    }
}
