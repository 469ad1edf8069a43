package app.bridge2

import app.bridge.TaskDispatcher
import app.channel.MethodCall
import app.channel.MethodResult

/**
 * Answers the "fim/chatting" channel. The body is TaskDispatcher.onMethodCall, which does not
 * depend on kind; kind 1 is the one without a branch of its own.
 */
class ChattingAccountChannel {
    companion object {
        @JvmStatic
        fun handle(call: MethodCall, result: MethodResult) {
            TaskDispatcher(1).onMethodCall(call, result)
        }
    }
}
