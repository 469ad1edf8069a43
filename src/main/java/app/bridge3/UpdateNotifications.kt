/*
 * Posts at most one update-available notification per version. It checks the stored last-notified
 * version and the notification permission, creates the channel on Android O and later, and posts a
 * notification whose tap opens MainActivity with update extras. It then stores the version in
 * private shared preferences, the same value that getLastNotifiedVersion reads back.
 */
package app.bridge3

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.ns.MainActivity

/**
 * Update-available notifications.
 */
object UpdateNotifications {

    private const val SHARED_PREFS_NAME = "flystar_update_notice"
    private const val KEY_LAST_NOTIFIED_VERSION = "last_notified_version"
    /**
     * Serves as both the notification id and the PendingIntent request code, so each new post
     * replaces the previous one.
     */
    private const val NOTIFICATION_ID = 1001

    /**
     * Returns the app version for which we last showed an update notification, or null.
     */
    fun getLastNotifiedVersion(context: Context): String? {
        return context.applicationContext
            .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LAST_NOTIFIED_VERSION, null)
    }

    /**
     * Posts a one-time notification that an update is available and returns whether it was posted.
     * Tapping it opens MainActivity with the update-dialog extras.
     * [version] is passed to the activity and recorded as the version we last notified for (to avoid repeat for same version).
     */
    fun showUpdateNotification(context: Context, version: String, title: String, body: String): Boolean {
        if (version.isBlank()) return false
        val lastVersion = getLastNotifiedVersion(context)
        // The comparison is exact string equality, so "1.0" and "1.0.0" count as different
        // versions.
        if (lastVersion == version) return false
        // From Android 13, posting needs the runtime POST_NOTIFICATIONS grant; without it the
        // method returns false and records nothing, so a later call can try again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            F2.UpdateNotificationChannel.p()
            val ch = F2.UpdateNotificationChannel.y()
            val mgr = context.getSystemService(NotificationManager::class.java)
            mgr?.createNotificationChannel(ch)
        }
        val notification = buildUpdateNotification(context, version, title, body)
        NotificationManagerCompat.from(context).apply {
            // Cancelling first clears any notification still showing under the same id before the
            // new one is posted.
            cancel(NOTIFICATION_ID)
            notify(NOTIFICATION_ID, notification)
        }
        // The version is stored only after notify succeeds, so a SecurityException keeps the old
        // value and the same version is tried again later.
        context.applicationContext
            .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LAST_NOTIFIED_VERSION, version)
            .apply()
        return true
        } catch (e: SecurityException) {
            return false
        }
    }

    fun buildUpdateNotification(context: Context, version: String, title: String, body: String): android.app.Notification {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("open_update_dialog", true)
            putExtra("update_version", version)
        }
        // FLAG_UPDATE_CURRENT puts this version's extras into any existing matching PendingIntent;
        // FLAG_IMMUTABLE stops other holders from filling in the intent.
        val pending = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(context, "app_update")
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(title)
            .setContentText(body)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setContentIntent(pending)
        return builder.build()
    }
}
