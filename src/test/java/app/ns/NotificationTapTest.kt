/*
 * Drives the notification and permission methods of the fim/photo channel through the DartSide
 * helper under Robolectric, then checks both what the notification manager holds and what messages
 * flow back to Dart. Each tap test posts a notice, recovers the Intent saved inside its content
 * PendingIntent, delivers it as a new intent, and expects exactly one tap message on the channel.
 * Permission is arranged in one of two ways: by granting it through the application shadow before
 * the call, or by adding it to the helper's grants and then answering its pending dialogs. The
 * order of those steps decides whether a post succeeds at once or waits.
 */
package app.ns

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTapTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use fetches the manager from the application;
     * the !! throws at once if the service is absent.
     */
    private val nm get() = app.getSystemService(NotificationManager::class.java)!!

    /**
     * Unwraps the notification posted under id through two shadows: first its content
     * PendingIntent, then the Intent saved in it, which is what a tap would deliver.
     */
    private fun tapIntent(id: Int): Intent =
        shadowOf(shadowOf(nm).getNotification(id).contentIntent).savedIntent

    @Test
    fun friendNoticeIsPostedAndItsTapReachesDart() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val dart = DartSide()
        val args = mapOf("title" to "新朋友", "body" to "bob 请求加你为好友", "kind" to "request", "accid" to "bob")
        assertEquals(DartSide.Reply.Ok(true), dart.call("fim/photo", "showFriendNotice", args))
        assertTrue(nm.getNotificationChannel("friend_notice") != null)
        // Drops the replies recorded so far so the next assertion sees only the message caused by
        // the tap.
        dart.received.clear()
        dart.newIntent(tapIntent(1101))
        // Only kind and accid travel with the tap; the title and body shown in the notice are not
        // expected back.
        assertEquals(listOf(Triple("fim/photo", "onFriendNoticeTap", mapOf("kind" to "request", "accid" to "bob"))), dart.received)
        // A blank title is expected to be refused with false rather than posted.
        assertEquals(DartSide.Reply.Ok(false), dart.call("fim/photo", "showFriendNotice", mapOf("title" to " ")))
    }

    @Test
    fun updateNoticeIsPostedOncePerVersionAndItsTapReachesDart() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val dart = DartSide()
        // Null before anything is posted; after the first post the stored version reads back, and
        // posting the same version again answers false, so one version yields one notice.
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/photo", "lastNotifiedUpdateVersion"))
        assertEquals(DartSide.Reply.Ok(true), dart.call("fim/photo", "postUpdateNotification", mapOf("version" to "2.1.0")))
        assertEquals(DartSide.Reply.Ok("2.1.0"), dart.call("fim/photo", "lastNotifiedUpdateVersion"))
        assertEquals(DartSide.Reply.Ok(false), dart.call("fim/photo", "postUpdateNotification", mapOf("version" to "2.1.0")))
        dart.received.clear()
        dart.newIntent(tapIntent(1001))
        assertEquals(listOf(Triple("fim/photo", "onUpdateNotificationTap", mapOf("version" to "2.1.0"))), dart.received)
    }

    @Test
    fun updateNoticeWaitsForThePermissionDialog() {
        val dart = DartSide()
        dart.call("fim/photo", "checkNotificationPermission")
        assertEquals(DartSide.Reply.Ok(false), dart.call("fim/photo", "postUpdateNotification", mapOf("version" to "3.0")))
        // No permission was granted, so the post answers false and the manager holds nothing.
        assertEquals(0, shadowOf(nm).allNotifications.size)
        // The start already asked once; clear that mark so the deferred note asks and is posted on grant.
        app.getSharedPreferences("flystar_update_notice", 0).edit().remove("asked_post_notifications").commit()
        dart.grants.add(Manifest.permission.POST_NOTIFICATIONS)
        // Still false although the grant is queued: the post waits on the permission dialog, and
        // only answerDialogs below lets the notice appear under id 1001.
        assertEquals(DartSide.Reply.Ok(false), dart.call("fim/photo", "postUpdateNotification", mapOf("version" to "3.0")))
        dart.answerDialogs()
        assertEquals("Flystar 有新版本", shadowOf(shadowOf(nm).getNotification(1001)).contentTitle.toString())
    }

    @Test
    fun messageNotificationTapReachesDartAtColdStart() {
        val content = """[{"sessionId":"alice","sessionType":0}]"""
        // A launch intent carrying the session content extra, as a tapped message notification
        // brings when the app is not yet running.
        val launch = Intent(app, MainActivity::class.java).putExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT", content)
        val dart = DartSide(launch)
        // The tap map carries sessionType as the string "0" though the JSON holds the number 0,
        // and passes the whole JSON along as extra.
        val tap = mapOf("sessionId" to "alice", "sessionType" to "0", "extra" to content)
        assertEquals(listOf(Triple("fim/photo", "onMessageNotificationTap", tap)), dart.received)
        // The extra is expected to be removed from the activity's intent after delivery.
        assertNull(dart.activity.intent.getStringExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT"))
    }

    @Test
    fun permissionsAreCheckedAndAskedForThroughDialogs() {
        val dart = DartSide()
        assertEquals(DartSide.Reply.Ok("denied"), dart.call("fim/photo", "checkPhotoPermission"))
        dart.grants.add(Manifest.permission.READ_MEDIA_IMAGES)
        assertEquals(DartSide.Reply.Ok("granted"), dart.call("fim/photo", "requestPhotoPermission"))
        assertEquals(DartSide.Reply.Ok("granted"), dart.call("fim/photo", "checkPhotoPermission"))

        // The auto-asked flag starts false and turns true after markNotificationAutoAsked, which
        // itself answers null.
        assertEquals(DartSide.Reply.Ok(false), dart.call("fim/photo", "notificationAutoAsked"))
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/photo", "markNotificationAutoAsked"))
        assertEquals(DartSide.Reply.Ok(true), dart.call("fim/photo", "notificationAutoAsked"))
        // With no grant, notification permission is expected to read as permanent while photo
        // permission read as denied; a request without a grant answers denied, and one after
        // adding the grant answers granted.
        assertEquals(DartSide.Reply.Ok("permanent"), dart.call("fim/photo", "checkNotificationPermission"))
        assertEquals(DartSide.Reply.Ok("denied"), dart.call("fim/photo", "requestNotificationPermission"))
        dart.grants.add(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(DartSide.Reply.Ok("granted"), dart.call("fim/photo", "requestNotificationPermission"))
    }
}
