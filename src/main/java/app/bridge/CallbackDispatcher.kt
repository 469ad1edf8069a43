/*
 * Routes many unrelated callback interfaces through one class: each instance holds a target object
 * and an integer kind, and each interface method casts target to the type that kind implies and
 * runs the matching branch. Flutter method-channel calls are answered here for the device id,
 * battery and alarm settings, location, notification posting, update-APK installation and video
 * transcoding. The resolve branches give a FutureCompleter to objects that finish the future
 * later; kind 0 creates and chains into a kind-5 instance of its own. The remaining methods
 * forward player, subtitle, image-reader, flash and database-helper events to their owners. A kind
 * paired with the wrong target type fails with ClassCastException at the cast, because no branch
 * checks the type first.
 */
package app.bridge

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.ns.MainActivity
import cameracore.CameraHandle
import cameracore.ImageAvailableListener
import cameracore.ImageReaderHandle
import capture.CaptureNodeHandler
import app.bridge2.DeviceChannel
import app.bridge2.KeepAliveChannel
import app.bridge2.LocationHandler
import app.bridge2.LocationTimeoutTask
import app.bridge2.NotifyStackChannel
import app.bridge2.ScaledImageTask
import app.bridge2.UpdateInstallChannel
import app.bridge2.VideoTranscodeSession
import com.google.common.collect.ImmutableList
import com.netease.nimlib.biz.d.i.a_2
import com.netease.nimlib.sdk.msg.model.SessionAckInfo
import cuetext.CueBatch
import fetch.FetchRequest
import flash.ScreenFlashHandler
import futures.FutureCompleter
import futures.FutureResolver
import futureutil.DoneFutures
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import log.CameraLog
import media.AudioAttrs
import media.MediaInfo
import media.PlaybackError
import media.PlaybackParams
import media.PlayerListener
import media.UpdateInfo
import org.json.JSONException
import pending.PendingFuture
import pipeline.CaptureRequestInfo
import pipeline.RequestError
import playback.ItemConsumer
import playback.ListenerEvent
import player.PlayerHolder
import player.PlayerTask
import player.UpdateListener
import playerimpl.MetadataUpdate
import sqlite.OpenHelper
import sqlite.OpenHelperConfig
import sqlite.OpenHelperFactory
import sqliteimpl.FrameworkOpenHelper
import stats.EventCollector
import stats.SessionState
import subtitle.EncodedSample
import subtitle.SubtitleSampleWriter
import subtitle.TimedCues
import surface.SettableResult
import surface.SurfaceOutputHandle
import tasks.DispatchRunnable
import text.CueSerializer
import util.ExecutorProvider
import util.FutureUtil
import util.MathUtil
import util.NotificationChannels
import util.NotificationFactory
import java.io.File
import java.io.IOException

// kind selects which wrapped callback this instance forwards to; target is that callback's owner.
class CallbackDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : FutureResolver,
    ImageAvailableListener,
    OpenHelperFactory,
    com.netease.nimlib.util.CollectionUtil.Transformer,
    ScreenFlashDoneListener,
    MethodChannel.MethodCallHandler,
    ListenerEvent,
    UpdateListener,
    ItemConsumer {

    /**
     * Builds a kind-29 instance whose target is the error. Kind 29 is none of 22 to 26, so invoke
     * takes its else branch and stores this error as lastError on the SessionState it is given.
     */
    constructor(collector: EventCollector, error: PlaybackError) : this(error, 29)

    /**
     * Does not read kind: the target must always be a PlayerHolder. The update is handed to the
     * player's executor as a PlayerTask, so it is applied on that executor rather than on the
     * calling thread.
     */
    override fun onUpdate(update: UpdateInfo) {
        val player = (target as PlayerHolder).player
        player.executor.execute(PlayerTask(4, player, update))
    }

    /**
     * Kind 16 serializes cues into a subtitle sample; any other kind only adds the cues to a
     * Guava `ImmutableList.Builder`.
     */
    override fun accept(item: Any?) {
        // Every cue batch is added to writer.samples whether or not it is written now, so the
        // writer keeps the full list for later use.
        when (kind) {
            16 -> {
                val writer = target as SubtitleSampleWriter
                val timedCues = item as TimedCues
                val startUs = timedCues.startTimeUs
                val cues = timedCues.cues
                val data = CueSerializer.serialize(timedCues.durationUs, cues)
                val sample = EncodedSample(startUs, data)
                writer.samples.add(sample)
                val seekTimeUs = writer.seekTimeUs
                // When seekTimeUs equals -9223372036854775807, every sample is written. Otherwise
                // only cues ending at or after the seek time are written. Example: with seekTimeUs
                // = 5,000,000, a cue ending at 4,000,000 is stored but not written, while one
                // ending at 5,000,000 is written.
                if (seekTimeUs == -9223372036854775807L || timedCues.endTimeUs >= seekTimeUs) {
                    writer.writeSample(sample)
                }
            }

            else -> (target as ImmutableList.Builder<TimedCues>).add(item as TimedCues)
        }
    }

    override fun onImageAvailable(reader: ImageReaderHandle) {
        when (kind) {
            1 -> {
                val tracked = target as TrackedImageReader
                // The count is raised under the reader's lock before onImageReady runs, so the
                // increment is already visible to any code that reads it while holding the same
                // lock.
                synchronized(tracked.lock) {
                    tracked.pendingCount++
                }
                tracked.onImageReady(reader)
            }

            else -> {
                val node = target as CaptureNodeHandler
                try {
                    // acquireLatestImage can return null or throw IllegalStateException. Both
                    // outcomes end as the same RequestError for the current request, and only the
                    // exception path attaches a cause.
                    val image = reader.acquireLatestImage()
                    val builder = StringBuilder("OnImageAvailableListener: mCurrentRequest ID = ")
                    val request = node.currentRequest as CaptureRequestInfo?
                    CameraLog.debug(
                        "CaptureNode",
                        builder.append(if (request == null) null else Integer.valueOf(request.requestId))
                            .append(", image.isNull = ")
                            .append(image == null).toString(),
                    )
                    if (image != null) {
                        node.onImage(image)
                    } else {
                        // currentRequest is read again rather than reusing the value logged above.
                        // If no request is current, the missing image is only logged and nothing
                        // is reported.
                        val current = node.currentRequest as CaptureRequestInfo?
                        if (current != null) {
                            val requestId = current.requestId
                            val failure = CaptureFailure(2, "Failed to acquire latest image", null)
                            node.onFailure(RequestError(requestId, failure))
                        }
                    }
                } catch (e: IllegalStateException) {
                    // Failures are reported only while a request is current; with none, the
                    // exception is swallowed.
                    val request = node.currentRequest as CaptureRequestInfo?
                    if (request != null) {
                        val requestId = request.requestId
                        val failure = CaptureFailure(2, "Failed to acquire latest image", e)
                        node.onFailure(RequestError(requestId, failure))
                    }
                }
            }
        }
    }

    /**
     * The target must be a Context; kind is not consulted.
     */
    override fun create(configuration: OpenHelperConfig): OpenHelper {
        val context = target as Context

        val name = configuration.name
        val callback = configuration.callback
        // Both a null name and an empty name are rejected with IllegalArgumentException, so the
        // helper is built only with a real database name.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException(
                "Must set a non-null database name to a configuration that uses the no backup directory.",
            )
        } else {
            return FrameworkOpenHelper(context, name, callback, true, true)
        }
    }

    /**
     * Kind is not read; the target must be a ScreenFlashHandler.
     */
    override fun onFlashDone() {
        val wrapper = target as ScreenFlashHandler

        synchronized(wrapper.lock) {
            // A missing pendingListener is only logged, and complete() still runs under the same
            // lock. A flash-done signal with nothing waiting therefore does not throw here.
            if (wrapper.pendingListener == null) {
                CameraLog.warn("ScreenFlashWrapper", "apply: pendingListener is null!")
            }
            wrapper.complete()
        }
    }

    /**
     * Kinds 22 to 26 forward the target to the PlayerListener item, each through a different
     * listener method. Any other kind, such as 29 from the secondary constructor, records the
     * target as the session's lastError.
     */
    override fun invoke(item: Any?) {
        when (kind) {
            22 -> {
                val info = target as MediaInfo
                (item as PlayerListener).onMetadataChanged(info)
            }

            23 -> {
                val attributes = target as AudioAttrs
                (item as PlayerListener).onAttributesChanged(attributes)
            }

            24 -> {
                val cues = target as CueBatch
                (item as PlayerListener).onCueGroup(cues)
            }

            // The metadata is read from update.player when this runs, not when the update was
            // created.
            25 -> {
                val update = target as MetadataUpdate
                (item as PlayerListener).onMetadataChanged(update.player.mediaMetadata)
            }

            26 -> {
                val params = target as PlaybackParams
                (item as PlayerListener).onParametersChanged(params)
            }

            else -> {
                // Only this branch expects a SessionState item; every other branch casts item to
                // PlayerListener.
                val error = target as PlaybackError
                (item as SessionState).lastError = error
            }
        }
    }

    @Throws(IOException::class, JSONException::class)
    override fun onMethodCall(call: MethodCall, reply: MethodChannel.Result) {
        // Kinds 9 to 14 each serve one channel; any other kind is treated as the video transcoding
        // channel. IOException and JSONException are declared, but only exceptions named in a
        // branch's catch are turned into error replies; the rest reach the caller.
        when (kind) {
            9 -> {
                val source = target as DeviceChannel

                val method = call.method
                if ("androidId" == method) {
                    val androidId = Settings.Secure.getString(
                        source.context.contentResolver,
                        "android_id",
                    )
                    // A null android_id setting is replied as an empty string, so the Dart side
                    // never gets null from this method.
                    reply.success(androidId ?: "")
                } else {
                    reply.notImplemented()
                }
            }

            10 -> {
                val source = target as KeepAliveChannel
                try {
                    when (call.method) {
                        "status" -> {
                            val status = source.getBatteryStatus()
                            reply.success(status)
                        }

                        "openBatteryExemption" -> {
                            source.openBatterySettings()
                            reply.success(null)
                        }

                        "openExactAlarmSettings" -> {
                            // Android 12+ 打开精确闹钟授权页（系统设置）
                            val activity = source.activity
                            // Below API 31 no settings page is opened, yet the call still replies
                            // success(null). A caller therefore cannot tell from the reply whether
                            // a page was shown.
                            if (Build.VERSION.SDK_INT >= 31) {
                                val intent = Intent(
                                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                ).apply {
                                    data = Uri.parse("package:${activity.packageName}")
                                }
                                activity.startActivity(intent)
                            }
                            reply.success(null)
                        }

                        else -> reply.notImplemented()
                    }
                } catch (e: ActivityNotFoundException) {
                    // Only ActivityNotFoundException becomes a "keepalive" error; other exceptions
                    // from the battery helpers propagate out of onMethodCall.
                    reply.error("keepalive", e.message, null)
                }
            }

            11 -> {
                val handler = target as LocationHandler

                val activity = handler.activity

                val current = call.method
                if (current != null) {
                    when (current) {
                        "getCurrentPosition" -> {
                            // A listener or a stored pending result means a request is already
                            // running, and a second call is rejected as "busy". The pendingResult
                            // set below is what makes a waiting permission request count as busy.
                            if (handler.activeListener != null || handler.pendingResult != null) {
                                reply.error("busy", "定位进行中", null)
                                return
                            }

                            val manager =
                                activity.getSystemService(LocationManager::class.java)

                            // A missing LocationManager is treated the same as location being
                            // switched off.
                            if (manager == null || !LocationHandler.isLocationEnabled(manager)) {
                                reply.error(
                                    "location_off",
                                    "系统定位开关未打开，请在系统设置中开启定位",
                                    null,
                                )
                                return
                            }

                            if (!handler.hasLocationPermission()) {
                                // The stored flag tells a first request apart from a repeat one.
                                // After the permission has been asked once, Android returns false
                                // from shouldShowRequestPermissionRationale when the user chose
                                // not to be asked again, so "denied" is replied without prompting.
                                if (activity.getSharedPreferences("flystar_location", 0)
                                        .getBoolean("asked_location", false)
                                ) {
                                    val showFineRationale =
                                        activity.shouldShowRequestPermissionRationale(
                                            "android.permission.ACCESS_FINE_LOCATION",
                                        )
                                    val showCoarseRationale =
                                        activity.shouldShowRequestPermissionRationale(
                                            "android.permission.ACCESS_COARSE_LOCATION",
                                        )
                                    // If either rationale is still allowed, the code falls through
                                    // and asks again.
                                    if (!showFineRationale && !showCoarseRationale) {
                                        reply.error(
                                            "denied",
                                            "未获得定位权限，请在系统设置中开启定位",
                                            null,
                                        )
                                        return
                                    }
                                }

                                // Here the reply is not answered. It is stored for later, and the
                                // flag is persisted before the prompt so the next call takes the
                                // repeat path above.
                                handler.pendingResult = reply
                                activity.getSharedPreferences("flystar_location", 0).edit()
                                    .putBoolean("asked_location", true).apply()

                                // The timeout runnable is kept on the handler and posted for 8000
                                // ms before the permission dialog is requested, so a request that
                                // never returns still has a pending timeout.
                                val timeout = LocationTimeoutTask(handler, 1)
                                handler.timeoutTask = timeout
                                handler.handler.postDelayed(timeout, 8000L)

                                // Request code 7202 must match whatever handles the permission
                                // result, because that code receives the stored pendingResult.
                                activity.requestPermissions(
                                    arrayOf(
                                        "android.permission.ACCESS_FINE_LOCATION",
                                        "android.permission.ACCESS_COARSE_LOCATION",
                                    ),
                                    7202,
                                )
                                return
                            }

                            // With permission already held, the reply goes straight to
                            // fetchLocation.
                            handler.fetchLocation(reply)
                        }

                        "openAppSettings" -> {
                            val manager =
                                activity.getSystemService(LocationManager::class.java)

                            // serviceOff is false when the manager is missing, so in that case the
                            // app details page is opened instead of the location settings.
                            val serviceOff =
                                manager != null &&
                                    !LocationHandler.isLocationEnabled(manager)

                            val intent: Intent

                            if (serviceOff) {
                                intent = Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                                )
                            } else {
                                intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                    data = Uri.fromParts(
                                        "package",
                                        activity.packageName,
                                        null,
                                    )
                                }
                            }

                            // Failures to open either settings page are ignored, and the reply is
                            // always success(null).
                            try {
                                activity.startActivity(intent)
                            } catch (e: Exception) {
                            }

                            reply.success(null)
                        }

                        "openUrl" -> {
                            // A missing or blank url skips the launch and replies false.
                            val url: String? = call.argument("url")
                            var success = false

                            if (url != null && !url.isBlank()) {
                                try {
                                    val intent = Intent(
                                        "android.intent.action.VIEW",
                                        Uri.parse(url),
                                    )

                                    // The intent is started only when some activity resolves it.
                                    // Any exception, including one thrown by Uri.parse or
                                    // startActivity, results in false rather than an error reply.
                                    if (intent.resolveActivity(
                                            activity.packageManager,
                                        ) != null
                                    ) {
                                        activity.startActivity(intent)
                                        success = true
                                    }
                                } catch (e: Exception) {
                                    success = false
                                }
                            }

                            reply.success(success)
                        }

                        else -> {
                            reply.notImplemented()
                        }
                    }
                    return
                }
                // A null method name is answered as not implemented.
                reply.notImplemented()
            }

            // Kind 12 defers entirely to the activity's own handler, which does the replying.
            12 -> MainActivity.handleChannelCall(target as MainActivity, call, reply)

            13 -> {
                val channel = target as NotifyStackChannel

                val method = call.method
                if (method != null && method == "apply") {
                    // 入参：{ posts: List<Map>, cancels: List<Int> }
                    // 先撤销再发布新通知
                    val arguments = call.arguments as? Map<*, *>
                    // Arguments that are not a map, and keys that are missing or not lists, become
                    // empty lists. Malformed input therefore degrades to doing nothing rather than
                    // failing.
                    val context = channel.activity.applicationContext

                    val posts = arguments?.get("posts") as? List<*> ?: emptyList<Any?>()
                    val cancels = arguments?.get("cancels") as? List<*> ?: emptyList<Any?>()

                    // applied stays false if a RuntimeException interrupts the work. Cancels that
                    // already ran are not undone.
                    var applied = false
                    try {
                        // 通知渠道必须先注册
                        NotificationChannels.ensure(context)
                        val sender = NotificationManagerCompat.from(context)
                        // 先撤销
                        for (item in cancels) {
                            // Non-numeric cancel ids are skipped. Numbers are narrowed with toInt,
                            // so 3.9 cancels id 3.
                            val id = item as? Number
                            if (id != null) {
                                sender.cancel(id.toInt())
                            }
                        }
                        // Empty posts count as applied. Non-empty posts count as applied only when
                        // allowed: below API 33, or when `POST_NOTIFICATIONS` is granted.
                        if (!posts.isEmpty()) {
                            // 发布新通知需要通知权限，没有权限时返回失败
                            if (Build.VERSION.SDK_INT < 33 ||
                                ContextCompat.checkSelfPermission(
                                    context,
                                    "android.permission.POST_NOTIFICATIONS",
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                // Each post needs a numeric "id" to be shown. Entries that are not
                                // maps or have no id are skipped silently, and the call still
                                // counts as applied.
                                for (item in posts) {
                                    val post = item as? Map<*, *> ?: continue
                                    val id = post["id"] as? Number
                                    if (id != null) {
                                        val notificationId = id.toInt()
                                        sender.notify(
                                            notificationId,
                                            NotificationFactory.build(context, notificationId, post),
                                        )
                                    }
                                }
                                // Set after the loop, so a permitted batch is reported as applied
                                // even when every entry was skipped.
                                applied = true
                            }
                        } else {
                            // Example: posts = [] with cancels = [5] cancels notification 5 and
                            // replies true. With the same cancels and a non-empty posts on API 33
                            // without permission, 5 is still cancelled but the reply is false.
                            applied = true
                        }
                    } catch (e: RuntimeException) {
                    }
                    // Every path of "apply" replies success with a boolean and never an error, so
                    // callers must check the value.
                    reply.success(applied)
                    return
                }
                reply.notImplemented()
            }

            14 -> {
                val activity = (target as UpdateInstallChannel).activity

                // 下载更新器 apk 安装
                when (call.method) {
                    "canInstall" -> {
                        // Below API 26 this always reports true, because the per-app install
                        // permission check is only made from API 26 up.
                        val canInstall =
                            if (Build.VERSION.SDK_INT >= 26) {
                                activity.packageManager.canRequestPackageInstalls()
                            } else {
                                true
                            }
                        reply.success(canInstall)
                    }

                    "requestInstallPermission" -> {
                        // Below API 26 there is no per-app page to open, so the call just
                        // succeeds.
                        if (Build.VERSION.SDK_INT < 26) {
                            reply.success(null)
                        } else {
                            try {
                                val intent = Intent(
                                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:${activity.packageName}"),
                                )
                                activity.startActivity(intent)
                                reply.success(null)
                            } catch (e: ActivityNotFoundException) {
                                reply.error("no_settings", "无法打开授权页，请到系统设置里允许安装未知应用", null)
                            } catch (e: Exception) {
                                reply.error("open_failed", e.message, null)
                            }
                        }
                    }

                    "installApk" -> {
                        val path: String? = call.argument("path")
                        if (path == null || path.isBlank()) {
                            reply.error("missing", "安装包不存在，请重新下载", null)
                        } else {
                            // 只允许本应用 cacheDir/flystar_update 下的 apk
                            val apk: File
                            val allowed: File
                            try {
                                // Both paths are canonicalized before comparing, so ".." segments
                                // and symlinks cannot escape the allowed folder. An exception
                                // while resolving either path is reported the same as a missing
                                // file.
                                apk = File(path).canonicalFile
                                allowed = File(activity.cacheDir, "flystar_update").canonicalFile
                            } catch (e: Exception) {
                                reply.error("missing", "安装包不存在，请重新下载", null)
                                return
                            }
                            // Adding the separator stops a sibling folder whose name starts with
                            // the same text from passing the prefix test. Example:
                            // cache/flystar_update/../x.apk canonicalizes to cache/x.apk and is
                            // rejected. The .apk check is case-sensitive, so "A.APK" also fails.
                            if (!apk.path.startsWith(allowed.path + File.separator, false) ||
                                !apk.isFile ||
                                !apk.name.endsWith(".apk")
                            ) {
                                reply.error("missing", "安装包不存在，请重新下载", null)
                                return
                            }

                            // 没有授权时不拉起安装页
                            if (Build.VERSION.SDK_INT >= 26) {
                                // The install page is never opened without the permission; the
                                // Dart side is expected to call requestInstallPermission first.
                                if (!activity.packageManager.canRequestPackageInstalls()) {
                                    reply.error("not_allowed", "请先允许本应用安装未知应用", null)
                                    return
                                }
                            }

                            // The authority is built from the package name, so it must match the
                            // FileProvider declared for this app.
                            val authority = "${activity.packageName}.fileprovider"
                            val uri: Uri
                            try {
                                // An `IllegalArgumentException` from `getUriForFile` is reported as
                                // "provider_misconfig" instead of being thrown.
                                uri = FileProvider.getUriForFile(activity, authority, apk)
                            } catch (e: IllegalArgumentException) {
                                reply.error("provider_misconfig", e.message, null)
                                return
                            }

                            // The installer receives a content URI with a read grant, not a file
                            // path. NEW_TASK is added together with the grant flag, and clipData
                            // carries the same URI.
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                setDataAndType(uri, "application/vnd.android.package-archive")
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                clipData = ClipData.newRawUri("", uri)
                            }
                            // success(true) only means the installer was launched, not that the
                            // install finished.
                            try {
                                activity.startActivity(intent)
                                reply.success(true)
                            } catch (e: ActivityNotFoundException) {
                                reply.error("no_installer", "没有可用的安装器", null)
                            } catch (e: Exception) {
                                reply.error("install_failed", e.message, null)
                            }
                        }
                    }

                    else -> reply.notImplemented()
                }
            }

            else -> {
                // Any kind outside 9 to 14 lands here, so the target must be a
                // VideoTranscodeSession.
                val session = target as VideoTranscodeSession

                val cancelled = session.cancelled
                val method = call.method
                if ("transcode" == method) {
                    // 视频压缩转码
                    val path: String? = call.argument("path")
                    val bitrate: Int? = call.argument("bitrate")
                    val longEdge: Int? = call.argument("long_edge")
                    val applyEncoder: Boolean? = call.argument("apply_encoder_settings")
                    val setBitrate: Boolean? = call.argument("set_bitrate")
                    val setCbr: Boolean? = call.argument("set_cbr")
                    val h264Level: Int? = call.argument("h264_level")
                    val requestedAttemptMode: String? = call.argument("attempt")
                    val durationSeconds: Int? = call.argument("dur")

                    // The busy check runs before the path is validated. While a job's reply is
                    // stored, even a call with a bad path gets "busy".
                    if (session.pendingResult != null) {
                        reply.error("busy", "视频正在处理", null)
                        return
                    }

                    val file: File
                    val edgeLength: Int
                    val attemptMode: String
                    // A blank path and a path that is not a regular file both give the same
                    // "transcode" error.
                    if (path != null && !path.isBlank()) {
                        file = File(path)
                        if (!file.isFile) {
                            reply.error("transcode", "视频处理失败，请换一条视频再发", null)
                        } else {
                            session.pendingResult = reply
                            session.completed.set(false)
                            cancelled.set(false)
                            // The bitrate defaults to 3,500,000 and is clamped to [200,000,
                            // 4,000,000]; for example 5,000,000 becomes 4,000,000 and 100,000
                            // becomes 200,000. The long edge likewise defaults to 1920 and is
                            // clamped to [2, 1920].
                            val targetBitrate =
                                MathUtil.clamp(
                                    bitrate ?: 3500000,
                                    200000,
                                    4000000,
                                )
                            // 目标分辨率：最长边由 Dart 侧指定（默认 1920）
                            edgeLength = MathUtil.clamp(
                                longEdge ?: 1920,
                                2,
                                1920,
                            )
                            // Encoder settings default to on when the flag is absent.
                            val applySettings = applyEncoder ?: true
                            // H.264 level：只接受 31 / 41，未指定时最长边 <= 1280 用 3.1，否则 4.1
                            val resolvedH264Level = h264Level
                                ?.takeIf { it == 31 || it == 41 }
                                ?: if (edgeLength <= 1280) 31 else 41

                            // A blank attempt string counts as absent and falls back to
                            // "with_settings" or "plain". Example: attempt = "",
                            // apply_encoder_settings = false gives "plain".
                            val mode = requestedAttemptMode?.takeIf { it.isNotBlank() }
                            attemptMode = mode ?: if (applySettings) "with_settings" else "plain"

                            session.attemptMode = attemptMode
                            session.edgeLength = edgeLength
                            session.inputSize = file.length()
                            // A missing duration becomes 0, and a negative one is also stored as
                            // 0.
                            val duration = durationSeconds ?: 0
                            session.durationSeconds =
                                if (duration >= 0) {
                                    duration
                                } else {
                                    0
                                }
                            // The reply is stored and the flags are reset before the task is
                            // queued, so the task can finish the call asynchronously. setBitrate
                            // and setCbr are passed on as given and may be null.
                            session.executor.execute(
                                ScaledImageTask(
                                    session,
                                    file,
                                    edgeLength,
                                    targetBitrate,
                                    applySettings,
                                    setBitrate,
                                    setCbr,
                                    resolvedH264Level,
                                ),
                            )
                        }
                    } else {
                        reply.error("transcode", "视频处理失败，请换一条视频再发", null)
                    }
                } else if ("cancel" == method) {
                    // 取消当前转码任务
                    cancelled.set(true)
                    // The transcoder is cancelled only if one exists, and any exception from
                    // cancelling is ignored so cleanup still runs.
                    try {
                        val transcoder = session.transcoder
                        transcoder?.cancel()
                    } catch (e: Exception) {
                    }
                    // The partial output file is deleted, if one is set, before the session is
                    // finished with the "cancelled" status.
                    val output = session.outputFile
                    output?.delete()
                    // Cancel always calls finish and replies success(null), even when no transcode
                    // was running.
                    session.finish("cancelled", "已取消", null)
                    reply.success(null)
                } else {
                    reply.notImplemented()
                }
            }
        }
    }

    /**
     * Each branch stores or uses the completer so the owning object can complete the future later.
     * The returned string serves only as a label for that future.
     */
    override fun resolve(completer: FutureCompleter): Any? {
        when (kind) {
            // Shutdown stops the tracker, clears the orientation watcher, releases every camera
            // and then waits on the registry's deinit future. Only after that future is done does
            // the runtime's kind-4 runnable get the completer.
            0 -> {
                val runtime = target as CameraRuntime
                runtime.tracker.stop()
                // The orientation holder is read only when it has already been created, so
                // shutdown does not call getValue on one that was never used.
                if (runtime.orientation.isCreated()) {
                    val watcher = runtime.orientation.getValue() as OrientationWatcher
                    synchronized(watcher.lock) {
                        watcher.listener.disable()
                        watcher.targets.clear()
                        watcher.lastRotation = -1
                    }
                }
                // All camera bookkeeping below happens under the registry lock, so cameras cannot
                // be added or removed halfway through the release.
                val registry = runtime.repository
                val lock = registry.lock
                val future: PendingFuture
                synchronized(lock) {
                    // With no cameras, the existing deinit future is reused, or an already-done
                    // future is used when none exists.
                    if (registry.cameras.isEmpty()) {
                        future = registry.deinitFuture ?: DoneFutures.EMPTY
                    } else {
                        // FutureUtil.create is given a kind-5 instance of this class. The kind-5
                        // branch below then stores its completer as registry.deinitCompleter, and
                        // the future is reused by later shutdowns.
                        var pending = registry.deinitFuture
                        if (pending == null) {
                            pending = FutureUtil.create(CallbackDispatcher(registry, 5))
                            registry.deinitFuture = pending
                        }
                        future = pending
                        // Cameras are moved to releasing before the map is cleared. Each release
                        // completion runs a kind-20 runnable on the direct executor, which runs it
                        // on whichever thread completes the release.
                        registry.releasing.addAll(registry.cameras.values)
                        @Suppress("UNCHECKED_CAST")
                        for (camera in registry.cameras.values as Collection<CameraHandle>) {
                            camera.release().whenDone(
                                DispatchRunnable(20, registry, camera),
                                ExecutorProvider.direct(),
                            )
                        }
                        // Clearing the map inside the lock means a second shutdown sees no cameras
                        // and simply reuses the same deinit future.
                        registry.cameras.clear()
                    }
                }
                // The outer completer is finished on the runtime's executor once the deinit future
                // is done.
                future.whenDone(DispatchRunnable(4, runtime, completer), runtime.executor)
                return "CameraX shutdownInternal"
            }

            // The completer is stored under the registry lock, matching the lock held when the
            // kind-0 branch creates this future.
            5 -> {
                val registry = target as cameracore.CameraRegistry
                synchronized(registry.lock) {
                    registry.deinitCompleter = completer
                }
                return "CameraRepository-deinit"
            }

            // The fetch work is posted to the main executor and is not run here. The label adds
            // the uptime in milliseconds so that futures for equal requests can be told apart.
            6 -> {
                val request = target as FetchRequest
                ExecutorProvider.main().execute(DispatchRunnable(24, request, completer))
                return request.toString() + " [fetch@" + SystemClock.uptimeMillis() + "]"
            }

            // Stores the completer on the settable object, so whoever holds that object completes
            // the future.
            19 -> {
                val settable = target as SettableResult
                settable.completer = completer
                return "SettableFuture hashCode: " + settable.hashCode()
            }

            else -> {
                (target as SurfaceOutputHandle).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
        }
    }

    /**
     * Kind is not read: the target must be an a_2, the item a SessionAckInfo, and the result is
     * whatever a_2.d returns.
     */
    override fun transform(item: Any?): Any? {
        return a_2.d(target as a_2, item as SessionAckInfo)
    }
}
