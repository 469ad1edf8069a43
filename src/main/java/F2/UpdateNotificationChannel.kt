/*
 * Outlined (API 26) pieces of the update notification: the "app_update" channel that
 * UpdateNotifications registers before posting.
 */
package F2

import android.app.NotificationChannel
import android.app.NotificationManager

object UpdateNotificationChannel {
    /** The outlined API-level check that precedes the channel's creation; nothing is left to do here. */
    @JvmStatic
    fun p() {
    }

    @JvmStatic
    fun y(): NotificationChannel =
        NotificationChannel("app_update", "应用更新", NotificationManager.IMPORTANCE_DEFAULT)
}
