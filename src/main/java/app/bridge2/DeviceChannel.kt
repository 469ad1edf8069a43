package app.bridge2

import android.content.Context
import app.bridge.CallbackDispatcher
import io.flutter.plugin.common.BinaryMessenger

/**
 * Holds no state. It only registers a handler on the channel named "fim/device".
 */
class DeviceChannel(val context: Context, messenger: BinaryMessenger) {
    init {
        k5.q_2(messenger, "fim/device").b(CallbackDispatcher(this, 9))
    }
}
