// Stand-in: renamed aliases of the Flutter embedding's MethodCall, MethodCallHandler and Result.
package methodchannel

typealias Invocation = io.flutter.plugin.common.MethodCall
typealias InvocationHandler = io.flutter.plugin.common.MethodChannel.MethodCallHandler
typealias ResultCallback = io.flutter.plugin.common.MethodChannel.Result
