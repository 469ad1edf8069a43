/*
 * On construction, it registers a CallbackDispatcher, built from this object and the value 14, as
 * the handler for the "fim/update_install" method channel.
 */
package app.bridge2

import app.ns.MainActivity

import app.bridge.CallbackDispatcher
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class UpdateInstallChannel (
  val activity: MainActivity,
  messenger: BinaryMessenger,
) {
  init {
    MethodChannel(messenger, "fim/update_install").setMethodCallHandler(CallbackDispatcher(this, 14))
  }
}
