// Stand-in: renamed aliases of the Flutter embedding's MethodCall, MethodCallHandler and Result.
package app.channel

typealias MethodCall = io.flutter.plugin.common.MethodCall
typealias MethodCallHandler = io.flutter.plugin.common.MethodChannel.MethodCallHandler
typealias MethodResult = io.flutter.plugin.common.MethodChannel.Result
typealias ResultCallback = io.flutter.plugin.common.MethodChannel.Result
