// Stand-in for Flutter's BinaryMessenger reply of a basic message channel (renamed
// channel.ReplyCallback): hands the reply back to Dart.
package channel

interface ReplyCallback {
    fun reply(reply: Any?)
}
