// Stand-in: renamed aliases of the Flutter embedding's channel types (MethodChannel.Result and
// MethodChannel), joined to the stand-in types in io.flutter.plugin.common.
package k5

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

typealias p_2 = MethodChannel.Result

class q_2(messenger: BinaryMessenger, name: String) : MethodChannel(messenger, name) {
    fun b(handler: MethodCallHandler?) = setMethodCallHandler(handler)
}
