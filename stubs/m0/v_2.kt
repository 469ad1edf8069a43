// Stand-in: a renamed androidx.core NotificationManagerCompat (constructed on a context; `a` posts a
// notification under an id), handed on to the NotificationManagerCompat stand-in.
package m0

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat

class v_2(private val context: Context) {
    fun a(notification: Notification, id: Int) = NotificationManagerCompat.from(context).notify(id, notification)
}
