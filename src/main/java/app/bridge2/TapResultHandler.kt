/*
 * Receives a channel reply for one tap kind: 0 is a friend notice, 1 is a message, and any other
 * value is the update dialog. On success it clears MainActivity's pending flag, retry count and
 * stored tap data, and removes the intent extras so the tap is not delivered again. notImplemented
 * and error both ask MainActivity to schedule a retry of the same kind.
 */
package app.bridge2

import app.ns.MainActivity
import io.flutter.plugin.common.MethodChannel

class TapResultHandler(
    val activity: MainActivity,
    val kind: Int
) : MethodChannel.Result {

    override fun success(result: Any?) {
        when (kind) {
            0 -> {
                activity.friendTapPending = false
                activity.friendTapRetries = 0
                activity.friendTapKind = null
                activity.friendTapAccid = null
                // Without this removal, handling the same intent again would reopen the friend
                // notice.
                activity.intent?.removeExtra("open_friend_notice")
            }
            1 -> {
                activity.messageTapPending = false
                activity.messageTapRetries = 0
                activity.messageTap = null
                activity.messageTapIntent?.removeExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT")
                activity.messageTapIntent?.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
                // Nulled only after its extras are removed.
                activity.messageTapIntent = null
            }
            else -> {
                activity.updateTapPending = false
                activity.tapRetries = 0
                activity.intent?.removeExtra("open_update_dialog")
            }
        }
    }

    override fun notImplemented() {
        when (kind) {
            0 -> activity.scheduleFriendTapRetry()
            1 -> activity.scheduleMessageTapRetry()
            else -> activity.scheduleTapRetry()
        }
    }

    /**
     * The error code and details are ignored, and the same retry path as notImplemented is taken.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        when (kind) {
            0 -> activity.scheduleFriendTapRetry()
            1 -> activity.scheduleMessageTapRetry()
            else -> activity.scheduleTapRetry()
        }
    }
}
