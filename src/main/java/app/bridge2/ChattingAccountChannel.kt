package app.bridge2

import app.bridge.TaskDispatcher
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Answers the "fim/chatting" channel. The body is TaskDispatcher.onMethodCall, which does not
 * depend on kind; kind 1 is the one without a branch of its own.
 */
class ChattingAccountChannel {
    companion object {
        @JvmStatic
        fun handle(call: MethodCall, result: MethodChannel.Result) {
            TaskDispatcher(1).onMethodCall(call, result)
        }
    }
}
