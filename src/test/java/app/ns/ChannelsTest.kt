/*
 * Drives the app's platform channels from the Dart side through DartSide under Robolectric. Each
 * test checks the reply and the Android state the call leaves behind: started activities, posted
 * notifications, the shared ChattingAccounts object and secure settings. Each test builds its own
 * DartSide, which launches MainActivity. Tests change shadow state between calls, such as the
 * install permission, the notification permission and the battery and alarm flags, so that both
 * branches of a handler are exercised. Error replies are checked only by their code.
 */
package app.ns

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import app.bridge3.ChattingAccounts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    /**
     * Casts the reply to Err and returns its code. If the call unexpectedly succeeded or was not
     * implemented, the cast throws, so every use also asserts that an error came back.
     */
    private fun code(reply: DartSide.Reply) = (reply as DartSide.Reply.Err).code

    @Test
    fun installApkHandsOnlyAnAllowedApkToTheInstaller() {
        val dart = DartSide()
        val shadow = shadowOf(dart.activity)
        val pm = shadowOf(dart.activity.packageManager)
        // While install requests are disallowed, canInstall answers false and
        // requestInstallPermission opens the unknown-sources settings page. installApk also
        // refuses with not_allowed, even for an existing file in the accepted folder.
        pm.setCanRequestPackageInstalls(false)
        assertEquals(DartSide.Reply.Ok(false), dart.call("fim/update_install", "canInstall"))
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/update_install", "requestInstallPermission"))
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadow.nextStartedActivity.action)
        // The file only needs to exist and hold readable text, not be a real package. Its folder
        // under cacheDir is the one that later checks show installApk accepts.
        val apk = File(dart.activity.cacheDir, "flystar_update/app-2.0.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        assertEquals("not_allowed", code(dart.call("fim/update_install", "installApk", mapOf("path" to apk.path))))

        pm.setCanRequestPackageInstalls(true)
        assertEquals(DartSide.Reply.Ok(true), dart.call("fim/update_install", "installApk", mapOf("path" to apk.path)))
        val install = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://app.ns.fileprovider/cache/flystar_update/app-2.0.apk", install.dataString)
        // Reading the URI through the content resolver shows it resolves back to the bytes written
        // above.
        assertEquals("apk", dart.activity.contentResolver.openInputStream(install.data!!)!!.reader().use { it.readText() })

        // Four inputs must be reported as missing: no path argument, a file that does not exist, a
        // file in a sibling folder whose name only starts with the accepted one, and a path that
        // climbs into that sibling with "..". A plain string-prefix check would let the last two
        // through.
        assertEquals("missing", code(dart.call("fim/update_install", "installApk", mapOf<String, Any>())))
        assertEquals("missing", code(dart.call("fim/update_install", "installApk", mapOf("path" to File(apk.parentFile, "gone.apk").path))))
        val outside = File(dart.activity.cacheDir, "flystar_update2/app.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        assertEquals("missing", code(dart.call("fim/update_install", "installApk", mapOf("path" to outside.path))))
        assertEquals("missing", code(dart.call("fim/update_install", "installApk", mapOf("path" to "${apk.parent}/../flystar_update2/app.apk"))))
        // generateSequence drains the started activities until null. No install VIEW may be among
        // them, so none of the rejected calls started the installer.
        assertEquals(listOf<Intent>(), generateSequence { shadow.nextStartedActivity }.filter { it.action == Intent.ACTION_VIEW }.toList())
    }

    @Test
    fun notifyStackCancelsThenPostsOnlyWithPermission() {
        val dart = DartSide()
        val nm = shadowOf(dart.activity.getSystemService(NotificationManager::class.java))
        // The second post has no id. It is expected to be skipped, so exactly one notification
        // appears once posting is allowed.
        val posts = listOf(mapOf("id" to 11, "title" to "Ann", "body" to "hi", "sessionId" to "ann", "sessionType" to "p2p"), mapOf("title" to "no id"))
        // Without POST_NOTIFICATIONS, apply answers false and posts nothing.
        assertEquals(DartSide.Reply.Ok(false), dart.call("fim/notify_stack", "apply", mapOf("posts" to posts, "cancels" to listOf<Int>())))
        assertEquals(0, nm.size())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(DartSide.Reply.Ok(true), dart.call("fim/notify_stack", "apply", mapOf("posts" to posts, "cancels" to listOf<Int>())))
        assertEquals(1, nm.size())
        // The notification is looked up by the id given in the post, 11, and belongs to the
        // messages channel. Its tap intent carries the session as a one-element JSON array under
        // the extra key read here.
        val posted = nm.getNotification(11)
        assertEquals("Ann", shadowOf(posted).contentTitle)
        assertEquals(util.NotificationChannels.MESSAGES, posted.channelId)
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("[{\"sessionId\":\"ann\",\"sessionType\":\"p2p\"}]", tap.getStringExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT"))

        // cancels takes a mixed list. Id 11 is cancelled, and the non-integer entry must not fail
        // the call, which still answers true.
        assertEquals(DartSide.Reply.Ok(true), dart.call("fim/notify_stack", "apply", mapOf("posts" to listOf<Any>(), "cancels" to listOf(11, "x"))))
        assertEquals(0, nm.size())
    }

    @Test
    fun chattingAccountIsKeptAndAWrongTypeFails() {
        val dart = DartSide()
        // A valid call stores account and sessionType in ChattingAccounts. A numeric sessionType
        // is rejected with the chatting code, and an empty map clears the account to null.
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/chatting", "setChattingAccount", mapOf("account" to "ann", "sessionType" to "p2p")))
        assertEquals("ann", ChattingAccounts.account)
        assertEquals("p2p", ChattingAccounts.sessionType)
        assertEquals("chatting", code(dart.call("fim/chatting", "setChattingAccount", mapOf("account" to "bob", "sessionType" to 1))))
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/chatting", "setChattingAccount", mapOf<String, Any>()))
        assertNull(ChattingAccounts.account)
    }

    @Test
    fun keepAliveStatusAndItsSettingsPages() {
        val dart = DartSide()
        val shadow = shadowOf(dart.activity)
        // Both flags start false in a fresh environment. Flipping the PowerManager and
        // AlarmManager shadows shows that status reads them again on each call.
        assertEquals(
            DartSide.Reply.Ok(mapOf("ignoring_battery_optimizations" to false, "can_schedule_exact_alarms" to false)),
            dart.call("fim/keep_alive", "status"),
        )
        shadowOf(dart.activity.getSystemService(android.os.PowerManager::class.java)).setIgnoringBatteryOptimizations(dart.activity.packageName, true)
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertEquals(
            DartSide.Reply.Ok(mapOf("ignoring_battery_optimizations" to true, "can_schedule_exact_alarms" to true)),
            dart.call("fim/keep_alive", "status"),
        )
        // openBatteryExemption starts the battery-optimization request page.
        // openExactAlarmSettings starts a page whose data names the app's own package.
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/keep_alive", "openBatteryExemption"))
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadow.nextStartedActivity.action)
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/keep_alive", "openExactAlarmSettings"))
        assertEquals("package:app.ns", shadow.nextStartedActivity.dataString)
        // checkActivities(true) makes starting an activity that nothing resolves throw, and the
        // handler reports that as the keepalive code.
        shadowOf(dart.activity.application).checkActivities(true)
        assertEquals("keepalive", code(dart.call("fim/keep_alive", "openBatteryExemption")))
    }

    @Test
    fun deviceAndroidId() {
        val dart = DartSide()
        // androidId returns the ANDROID_ID secure setting exactly as written.
        Settings.Secure.putString(dart.activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals(DartSide.Reply.Ok("a1b2c3"), dart.call("fim/device", "androidId"))
    }
}
