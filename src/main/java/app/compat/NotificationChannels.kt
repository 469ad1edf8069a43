/*
 * Outlined (API 26) pieces of the friend-notice channel, used by MainActivity before it posts a
 * friend notice: find the channel, else create, describe and configure it.
 */
package app.compat

import android.app.NotificationChannel
import android.app.NotificationManager

object NotificationChannels {
    const val FRIEND_CHANNEL_ID = "friend_notice"

    fun find(nm: NotificationManager): NotificationChannel? = nm.getNotificationChannel(FRIEND_CHANNEL_ID)

    /** The outlined API-level check that precedes the channel's creation; nothing is left to do here. */
    fun prepare() {
    }

    fun create(): NotificationChannel =
        NotificationChannel(FRIEND_CHANNEL_ID, "好友通知", NotificationManager.IMPORTANCE_DEFAULT)

    fun describe(channel: NotificationChannel) {
        channel.description = "好友申请与通过"
    }

    fun configure(channel: NotificationChannel) {
        channel.setShowBadge(true)
    }
}
