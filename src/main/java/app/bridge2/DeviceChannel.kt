package app.bridge2

import android.content.Context
import app.bridge.CallbackDispatcher
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Holds no state. It only registers a handler on the channel named "fim/device".
 */
class DeviceChannel(val context: Context, messenger: BinaryMessenger) {
    init {
        MethodChannel(messenger, "fim/device").setMethodCallHandler(CallbackDispatcher(this, 9))
    }
}
