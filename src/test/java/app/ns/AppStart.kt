package app.ns

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command (see README): starts the app under Robolectric and plays the Dart side.
 *
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
 *     -Dcalls='[["fim/photo","appFilesDir",null]]' [-Dintent='{extras}'] [-DnewIntent='{extras}'] \
 *     [-Dpick=/path/to/file] [-Dgallery=/path/a.jpg,/path/b.png] [-Dgrant=android.permission.POST_NOTIFICATIONS,...]
 *     [-Dlocation=lat,lng] [-Dlogin=account:token] [-Droom=roomId:account:token]
 *
 * calls: a JSON array of [channel, method, arguments]; a string argument "@/path" is sent as the
 * bytes of that file. intent: extras of the launch intent (a notification tap at cold start);
 * newIntent: extras re-delivered after the calls. pick: the file the picker hands back (none:
 * the picker is cancelled). gallery: photos on the device, the last one newest. location: the
 * device's location is on and its GPS has this fix (none: the device's default). A video to
 * transcode is any mp4 file given by path. login: starts the stand-in IM server on loopback with
 * that account, points the SDK's LBS setting at it and logs in through the SDK's login service,
 * then logs out. room: starts the stand-in chat-room server on loopback with that account, points
 * the SDK's chat-room lookup at it, enters the room through a V2NIMChatroomClient (as the SDK's
 * Flutter plugin does), sends a text message, then leaves. Each reply and each call the app makes
 * on Dart is printed, and so is each login and chat-room status.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = System.getProperty("intent")?.let { withExtras(Intent(context, MainActivity::class.java), JSONObject(it)) }
        System.getProperty("grant")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.let {
            org.robolectric.Shadows.shadowOf(context).grantPermissions(*it.toTypedArray())
        }
        Gallery.rows.clear()
        System.getProperty("gallery")?.split(',')?.filter { it.isNotBlank() }?.forEach { Gallery.add(File(it.trim())) }
        System.getProperty("location")?.split(',')?.map { it.trim().toDouble() }?.let { (lat, lng) ->
            val manager = org.robolectric.Shadows.shadowOf(context.getSystemService(LocationManager::class.java))
            manager.setLocationEnabled(true)
            manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        }
        val dart = DartSide(launch)
        dart.grants.addAll(System.getProperty("grant")?.split(',')?.map { it.trim() } ?: emptyList())
        dart.pick = System.getProperty("pick")?.let { File(it) }
        println("started: ${dart.activity.javaClass.name}, channels ${dart.activity.flutterEngine!!.dartExecutor.channels().sorted()}")
        printReceived(dart)
        val calls = JSONArray(System.getProperty("calls") ?: "[]")
        for (i in 0 until calls.length()) {
            val c = calls.getJSONArray(i)
            val reply = dart.call(c.getString(0), c.getString(1), toValue(c.opt(2)))
            println("${c.getString(0)} ${c.getString(1)} -> ${show(reply)}")
            printReceived(dart)
        }
        System.getProperty("login")?.let { login(it.substringBefore(':'), it.substringAfter(':')) }
        System.getProperty("room")?.split(':', limit = 3)?.let { (roomId, account, token) -> room(roomId, account, token) }
        System.getProperty("newIntent")?.let {
            dart.newIntent(withExtras(Intent(context, MainActivity::class.java), JSONObject(it)))
            printReceived(dart)
        }
    }

    private fun login(account: String, token: String) {
        val server = imserver.ImServer(mapOf(account to token)).also { it.start() }
        com.netease.nimlib.SdkConfig.getOptions().serverConfig.lbs = server.lbsUrl()
        val service = com.netease.nimlib.v2.login.LoginServiceImpl.getInstance()
        val done = java.util.concurrent.CountDownLatch(1)
        service.addLoginListener(object : com.netease.nimlib.sdk.v2.auth.V2NIMLoginListener {
            override fun onLoginStatus(status: com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus) = println("login status: $status")
            override fun onLoginFailed(error: com.netease.nimlib.sdk.v2.V2NIMError) = println("login failed: ${error.code}")
            override fun onKickedOffline(reason: Int) = println("kicked offline: $reason")
        })
        service.login(account, token, null, { println("logged in: ${service.loginUser}"); done.countDown() }, { done.countDown() })
        val end = System.currentTimeMillis() + 15000
        while (done.count > 0 && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        service.logout({ println("logged out") }, null)
        while (server.loggedIn().isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        server.stop()
    }

    private fun room(roomId: String, account: String, token: String) {
        val server = imserver.ChatroomServer().also { it.start(); it.tokens[account] = token }
        com.netease.nimlib.SdkConfig.getOptions().serverConfig.chatroomLbs = listOf(server.lbsUrl())
        val client = com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClient.newInstance()
        client.addChatroomClientListener(object : com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClientListener {
            override fun onChatroomStatus(status: com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus, error: com.netease.nimlib.sdk.v2.V2NIMError?) =
                println("chat-room status: $status${error?.let { " (${it.code})" } ?: ""}")
            override fun onChatroomEntered() = println("chat room entered again")
            override fun onChatroomExited(error: com.netease.nimlib.sdk.v2.V2NIMError?) = println("chat room exited: ${error?.code}")
            override fun onChatroomKicked(kickedInfo: com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo) = println("kicked: ${kickedInfo.kickedReason}")
        })
        val done = java.util.concurrent.CountDownLatch(1)
        val params = com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomEnterParams().apply { accountId = account; this.token = token }
        client.enter(roomId, params, {
            println("entered room ${it.chatroom.roomId} as ${it.selfMember.accountId}")
            client.chatroomService.sendMessage(com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomMessageCreator.createTextMessage("hello"),
                { m -> println("message sent: ${m.sendingState}"); done.countDown() }, { e -> println("message failed: ${e.code}"); done.countDown() })
        }, { println("enter failed: ${it.code}"); done.countDown() })
        waitOnMain(done, 15000)
        client.exit()
        val left = java.util.concurrent.CountDownLatch(1)
        Thread { while (server.entered(account)) Thread.sleep(20); left.countDown() }.apply { isDaemon = true }.start()
        waitOnMain(left, 15000)
        println("left room $roomId: ${server.received}")
        com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClient.destroyInstance(client.instanceId)
    }

    private fun waitOnMain(done: java.util.concurrent.CountDownLatch, ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (done.count > 0 && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
    }

    private fun printReceived(dart: DartSide) {
        dart.received.forEach { (channel, method, args) -> println("app -> dart: $channel $method ${showValue(args)}") }
        dart.received.clear()
    }

    private fun withExtras(intent: Intent, extras: JSONObject): Intent {
        for (key in extras.keys()) {
            when (val v = extras.get(key)) {
                is Boolean -> intent.putExtra(key, v)
                is Int -> intent.putExtra(key, v)
                else -> intent.putExtra(key, v.toString())
            }
        }
        return intent
    }

    private fun toValue(v: Any?): Any? = when (v) {
        null, JSONObject.NULL -> null
        is JSONObject -> HashMap<String, Any?>().also { m -> v.keys().forEach { m[it] = toValue(v.get(it)) } }
        is JSONArray -> ArrayList<Any?>().also { l -> for (i in 0 until v.length()) l.add(toValue(v.get(i))) }
        is String -> if (v.startsWith("@")) File(v.substring(1)).readBytes() else v
        else -> v
    }

    private fun show(reply: DartSide.Reply): String = when (reply) {
        is DartSide.Reply.Ok -> "success: ${showValue(reply.value)}"
        is DartSide.Reply.Err -> "error: ${reply.code} ${reply.message ?: ""}"
        DartSide.Reply.NotImplemented -> "notImplemented"
    }

    private fun showValue(v: Any?): String = when (v) {
        is ByteArray -> "<${v.size} bytes>"
        is Map<*, *> -> v.entries.joinToString(", ", "{", "}") { "${it.key}=${showValue(it.value)}" }
        is List<*> -> v.joinToString(", ", "[", "]") { showValue(it) }
        else -> v.toString()
    }
}
