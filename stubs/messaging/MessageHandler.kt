// Stand-in for Flutter's BasicMessageChannel.MessageHandler (renamed messaging.MessageHandler): a
// message from Dart and the reply to send back.
package messaging

import channel.ReplyCallback

interface MessageHandler {
    fun onMessage(message: Any?, reply: ReplyCallback)
}
