package util

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.ns.MainActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds one message notification from a "fim/notify_stack" post.
 */
object NotificationFactory {
    // Post keys: "title", "body", and optionally "sessionId"/"sessionType", the conversation a tap
    // opens through MainActivity's message-tap extra (the one the SDK's own notifications carry).
    fun build(context: Context, id: Int, post: Map<*, *>): Notification {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val sessionId = post["sessionId"] as? String
            if (sessionId != null) {
                val session = JSONObject().put("sessionId", sessionId).put("sessionType", post["sessionType"])
                putExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT", JSONArray().put(session).toString())
            }
        }
        // The notification id is the request code, so each post keeps its own tap extras.
        val pending = PendingIntent.getActivity(
            context,
            id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, NotificationChannels.MESSAGES)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        return builder
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(post["title"] as? String)
            .setContentText(post["body"] as? String)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
    }
}
