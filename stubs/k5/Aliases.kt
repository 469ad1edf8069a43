// Stand-in: a renamed alias of the Flutter embedding's MethodChannel.Result, joined to the stand-in
// type in io.flutter.plugin.common.
package k5

import io.flutter.plugin.common.MethodChannel

typealias p_2 = MethodChannel.Result
