package util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * The channel of the message notifications that "fim/notify_stack" posts.
 */
object NotificationChannels {
    const val MESSAGES = "chat_message"

    // Android O and later need the channel before posting; creating it again changes nothing.
    fun ensure(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(NotificationChannel(MESSAGES, "消息通知", NotificationManager.IMPORTANCE_HIGH))
    }
}
