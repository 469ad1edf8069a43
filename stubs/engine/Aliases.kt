// Stand-in: a renamed alias of the Flutter embedding's MethodChannel.Result.
package engine

typealias ChannelReply = io.flutter.plugin.common.MethodChannel.Result
