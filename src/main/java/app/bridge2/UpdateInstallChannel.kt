package app.bridge2

import app.ns.MainActivity

import app.bridge.CallbackDispatcher
import io.flutter.plugin.common.BinaryMessenger

class UpdateInstallChannel (
  val activity: MainActivity,
  messenger: BinaryMessenger,
) {
  init {
    // This runs in the constructor, so each instance binds its own CallbackDispatcher under
    // "fim/update_install".
    k5.q_2(messenger, "fim/update_install").b(CallbackDispatcher(this, 14))
  }
}
