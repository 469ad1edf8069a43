package app.ns

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Starts MainActivity under Robolectric through its real lifecycle (create, start, resume, first
 * frame) and plays the Dart side over the Flutter stand-in: it sends channel calls and waits for
 * their replies, answers the picker and permission dialogs the app opens, and records what the app
 * invokes on Dart. Used by the start command (AppStart) and by the tests.
 */
class DartSide(intent: Intent? = null) {
    val controller: ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()
    private val dart = activity.flutterEngine!!.dartExecutor

    /** Calls the app invoked on Dart: channel, method and arguments. */
    val received = mutableListOf<Triple<String, String, Any?>>()

    /** The file the picker hands back; null cancels the picker. */
    var pick: File? = null

    /** When false, a picker the app opens stays open. */
    var answerPicker = true

    /** Permissions the dialogs grant; any other asked permission is denied. */
    val grants = mutableSetOf<String>()

    init {
        Robolectric.setupContentProvider(PickedFiles::class.java, PickedFiles.AUTHORITY)
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        for (channel in listOf("fim/photo")) {
            dart.setDartHandler(channel) { call, result ->
                received.add(Triple(channel, call.method, call.arguments))
                result.success(null)
            }
        }
        idle(Duration.ofSeconds(1))
    }

    /** Runs the main looper for [time], long enough for the app's 300 ms tap retries. */
    fun idle(time: Duration = Duration.ZERO) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }

    /** Sends [method] on [channel] and returns the reply: Ok(value), Err(code, message) or NotImplemented. */
    fun call(channel: String, method: String, args: Any? = null, timeoutMs: Long = 30_000): Reply {
        answerDialogs()
        return await(send(channel, method, args), timeoutMs)
    }

    /** Idles the main looper, answering dialogs, until [reply] gives a reply. */
    fun await(reply: () -> Reply?, timeoutMs: Long = 30_000): Reply {
        val end = System.currentTimeMillis() + timeoutMs
        while (reply() == null && System.currentTimeMillis() < end) {
            idle()
            answerDialogs()
            Thread.sleep(5)
        }
        return reply() ?: Reply.Err("timeout", "no reply in $timeoutMs ms")
    }

    /** Sends [method] on [channel] without waiting or answering dialogs; the function gives the reply once there is one. */
    fun send(channel: String, method: String, args: Any? = null): () -> Reply? {
        var reply: Reply? = null
        dart.invokeFromDart(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Reply.Ok(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = Reply.Err(errorCode, errorMessage)
            }
            override fun notImplemented() { reply = Reply.NotImplemented }
        })
        return { reply }
    }

    /** Answers the picker (with [pick]) and the permission dialogs (with [grants]) the app has opened. */
    fun answerDialogs() {
        val shadow = shadowOf(activity)
        while (true) {
            val started = (if (answerPicker) shadow.nextStartedActivityForResult else shadow.peekNextStartedActivityForResult()
                ?.takeIf { it.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS }?.let { shadow.nextStartedActivityForResult })
                ?: return
            if (started.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                // The permission dialog answers through the activity result that Activity expects.
                val names = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
                names.filter { it in grants }.forEach { shadowOf(activity.application).grantPermissions(it) }
                val results = names.map { if (it in grants) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
                val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results.toIntArray())
                shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
            } else {
                val file = pick
                val data = file?.let { Intent().setData(PickedFiles.uriFor(it)) }
                shadow.receiveResult(started.intent, if (file != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
            }
        }
    }

    /** Re-delivers the activity with [intent], as a tapped notification does while the app runs. */
    fun newIntent(intent: Intent) {
        controller.newIntent(intent)
        idle(Duration.ofSeconds(1))
    }

    sealed class Reply {
        data class Ok(val value: Any?) : Reply()
        data class Err(val code: String, val message: String?) : Reply()
        object NotImplemented : Reply()
    }
}
