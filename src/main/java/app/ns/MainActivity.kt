/*
 * Hosts the Flutter UI and answers its native requests: configureFlutterEngine builds several
 * channel objects and one "fim/photo" handler that picks files, reads and encodes gallery images,
 * saves to the album, opens URLs and files, and manages photo and notification permissions. Slow
 * work runs on a four-thread pool and replies go back through runOnUiThread. The picker and each
 * permission request keep a single pending MethodChannel.Result, which the matching
 * onActivityResult or onRequestPermissionsResult branch clears before answering. Taps on update,
 * chat and friend notifications are stored as pending fields from the launching intent and sent to
 * Dart over the same channel once its UI is shown, with delayed retries.
 */
package app.ns

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import app.bridge3.AppStartup
import app.bridge3.FriendNoticeNotification
import app.bridge3.ImageStoreQuery
import app.bridge3.ReflectionHelper
import app.bridge3.UpdateNotifications
import app.bridge2.ChattingAccountChannel
import app.bridge2.DeviceChannel
import app.bridge2.ImageUtils
import app.bridge2.KeepAliveChannel
import app.bridge2.LocationHandler
import app.bridge2.NotifyStackChannel
import app.bridge2.PendingNote
import app.bridge2.Tap
import app.bridge2.TapResultHandler
import app.bridge2.UpdateInstallChannel
import app.bridge2.VideoTranscodeSession
import app.compat.NotificationChannels
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray

class MainActivity : FlutterActivity() {
    /**
     * Created in configureFlutterEngine; onRequestPermissionsResult and onResume read and clear
     * its pendingResult and timeoutTask to resume a location request.
     */
    private var locationChannel: LocationHandler? = null

    /**
     * Name of the channel that carries the Flutter calls routed by photoHandler and the outgoing
     * notification tap events.
     */
    private val channelName = "fim/photo"
    /**
     * Null until configureFlutterEngine runs, so the flush methods for notification taps return
     * early before that point and the pending flags stay set.
     */
    private var photoChannel: MethodChannel? = null
    /**
     * Kept in a field so handleChannelCall in the companion can run the same dispatch for calls
     * that do not arrive over the channel.
     */
    private var photoHandler: MethodChannel.MethodCallHandler? = null
    /**
     * Main-looper handler used only to post the 300 ms tap retries.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shared by every background task in this class: gallery reads, image encoding, picked file
     * staging and album saves. onDestroy shuts it down.
     */
    private val io = Executors.newFixedThreadPool(4)
    /**
     * Result of the one picker call in progress; startPick refuses a second pick while this is
     * set, and finishPending clears it together with pendingKind.
     */
    private var pending: MethodChannel.Result? = null
    /**
     * KIND_PHOTO, KIND_FILE or KIND_VIDEO of the pick in progress; onActivityResult reads it to
     * choose between staging a video and reading a file.
     */
    private var pendingKind: String? = null
    private var videoChannel: VideoTranscodeSession? = null
    private var updateInstallChannel: UpdateInstallChannel? = null
    private var chattingAccountChannel: ChattingAccountChannel? = null
    private var messageNotifyStackChannel: NotifyStackChannel? = null
    private var keepAliveChannel: KeepAliveChannel? = null
    private var deviceIdChannel: DeviceChannel? = null

    /** 应用更新弹窗待触发（点击更新通知启动时置位，等 Dart 回调就绪后再发出） */
    var updateTapPending = false
    /**
     * Number of update-tap retries already scheduled, capped at 20 by scheduleTapRetry; no method
     * in this class sets it back to zero.
     */
    var tapRetries = 0

    /** 聊天消息通知待触发（点击聊天消息通知启动时置位，等 Dart 回调就绪后再发出） */
    var messageTapPending = false

    /** 聊天消息通知点击事件（含会话 id + 类型） */
    var messageTap: Tap? = null
    /**
     * The intent the pending chat tap was read from, stored next to messageTap.
     */
    var messageTapIntent: Intent? = null
    /**
     * Reset to 0 each time noteMessageTap stores a new tap, so every new tap gets its own 20
     * retries.
     */
    var messageTapRetries = 0

    /** 好友申请 / 通过本地通知待触发 */
    var friendTapPending = false

    /**
     * Value of the friend_notice_kind extra; flushFriendTap sends "request" when it is null.
     */
    var friendTapKind: String? = null
    /**
     * Value of the friend_notice_accid extra, sent to Dart as is, null included.
     */
    var friendTapAccid: String? = null
    /**
     * Reset in noteFriendTap and capped at 20 by scheduleFriendTapRetry.
     */
    var friendTapRetries = 0

    /**
     * Result of the photo permission request in progress; requestNotificationPermission also
     * counts it as busy.
     */
    private var permPending: MethodChannel.Result? = null

    /** 主动申请通知权限时等待回复的结果 */
    private var notifyPermPending: MethodChannel.Result? = null

    /** 通知权限相关标记（auto_asked） */
    private fun notifyPrefs() = getSharedPreferences("flystar_notify_permission", Context.MODE_PRIVATE)

    /**
     * True once Dart has called markNotificationAutoAsked; checkNotificationPermission relies on
     * it to tell a first-time denial from a permanent one.
     */
    private fun notifyAutoAsked(): Boolean = notifyPrefs().getBoolean("auto_asked", false)

    /**
     * apply() writes the flag asynchronously, so a read right after the call still sees the
     * in-memory value.
     */
    private fun markNotifyAutoAsked() {
        notifyPrefs().edit().putBoolean("auto_asked", true).apply()
    }

    /**
     * API 33 and above split media access into per-type permissions, so images need
     * READ_MEDIA_IMAGES there and READ_EXTERNAL_STORAGE below.
     */
    private fun photoPermission(): String = if (Build.VERSION.SDK_INT >= 33) {
        Manifest.permission.READ_MEDIA_IMAGES
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }

    /**
     * Checks only the permission that photoPermission picks for the running API level.
     */
    private fun hasPhotoPermission(): Boolean =
        checkSelfPermission(photoPermission()) == PackageManager.PERMISSION_GRANTED

    /** 照片权限原生申请 */
    private fun requestPhotoPermission(result: MethodChannel.Result) {
        // Already granted: answer at once without opening the system dialog.
        if (hasPhotoPermission()) {
            result.success("granted"); return
        }
        // Only one photo request at a time; a second caller gets "busy" rather than replacing the
        // stored Result, whose reply would otherwise be lost.
        if (permPending != null) {
            result.error("busy", "已有权限请求进行中", null); return
        }
        permPending = result
        requestPermissions(arrayOf(photoPermission()), REQ_PERM)
    }

    /**
     * Routes each permission reply by request code: 7202 for location, REQ_NOTIFY_PERM for the
     * permission Dart asked for, REQ_PERM for photos and REQ_NOTIF for the automatic request that
     * may re-post a stored update notice. Every branch clears its stored Result before replying,
     * so a duplicate callback replies at most once.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        val location = locationChannel
        // 7202：定位权限请求
        if (location != null && requestCode == 7202) {
            // Take the pending location Result and its timeout task before anything else, so the
            // timeout cannot fire and answer the same Result a second time.
            val p = location.pendingResult
            location.pendingResult = null
            val timeout = location.timeoutTask
            location.timeoutTask = null
            if (timeout != null) {
                location.handler.removeCallbacks(timeout)
            }
            if (p != null) {
                // hasPermission is checked as well because grantResults can be empty when the
                // dialog is dismissed; the request fails only when neither shows a grant.
                if (grantResults.none { it == PackageManager.PERMISSION_GRANTED } && !location.hasPermission()) {
                    p.error("denied", "未获得定位权限，请在系统设置中开启定位", null)
                    return
                }
                location.locate(p)
            }
            return
        }
        // Handled before the generic super call so that this branch and the REQ_PERM branch each
        // call super exactly once.
        if (requestCode == REQ_NOTIFY_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            val p = notifyPermPending
            notifyPermPending = null
            // A single permission was requested, so index 0 is its result; an empty array counts
            // as denied.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            p?.success(if (granted) "granted" else "denied")
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQ_PERM -> {
                val p = permPending
                permPending = null
                // Same reading of index 0 as for notifications: empty or denied gives "denied",
                // and the reply goes to whichever Result requestPhotoPermission stored.
                val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                p?.success(if (granted) "granted" else "denied")
            }
            REQ_NOTIF -> {
                // Clearing the flag lets ensurePostNotifications run again on a later resume,
                // though the asked_post_notifications preference normally stops it.
                notifRequestInFlight = false
                val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                val note = pendingNote
                pendingNote = null
                // The stored notice from postFromDart is shown only on a grant; on denial it is
                // dropped, since pendingNote has already been cleared.
                if (granted && note != null) {
                    UpdateNotifications.showUpdateNotification(
                        this@MainActivity,
                        note.version,
                        note.title,
                        note.body,
                    )
                }
            }
        }
    }

    /**
     * Startup also reads notification taps from the launching intent; they are sent to Dart later,
     * from onFlutterUiDisplayed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppStartup.setUp(applicationContext)
        try {
            // Builds and submits a request object through B2 and C2; every exception from this
            // block is swallowed, so startup continues either way.
            val builder = B2.D_2()
            val constraints = B2.e(
                L2.f_2(null),
                B2.C_2.CONNECTED,
                false,
                false,
                false,
                false,
                -1L,
                -1L,
                emptySet(),
            )
            // The constraints object built just above is stored in the builder before its delay
            // field is set and checked.
            builder.b.j = constraints
            // The delay is zero seconds, 0 ms.
            builder.b.g = TimeUnit.SECONDS.toMillis(0L)
            // Guards against a delay that would overflow when added to the current time; with a
            // delay of 0 ms the test Long.MAX_VALUE - now <= 0 is false for any real clock value.
            if (Long.MAX_VALUE - System.currentTimeMillis() <= builder.b.g) {
                throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
            }
            // B2.o_2.KEEP is passed with the built request to the object C2.r_2.d returns for the
            // application context.
            C2.r_2.d(applicationContext.applicationContext).c(B2.o_2.KEEP, builder.b())
        } catch (_: Exception) {
        }

        // 冷启动即从通知点击启动：先把 intent 落成待触发标志，Dart 侧就绪后再 notify，不丢事件。
        noteUpdateTap(intent)
        // Only stores the chat tap; no Dart call is made here because the channel does not exist
        // yet in onCreate.
        noteMessageTap(intent)
        noteFriendTap(intent)
    }

    /**
     * Creates every native channel on the engine's messenger and installs the "fim/photo"
     * dispatcher; photoChannel and photoHandler stay null until this has run.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        locationChannel = LocationHandler(this, flutterEngine.dartExecutor.binaryMessenger)
        videoChannel = VideoTranscodeSession(
            this,
            flutterEngine.dartExecutor.binaryMessenger,
        )
        updateInstallChannel = UpdateInstallChannel(
            this,
            flutterEngine.dartExecutor.binaryMessenger,
        )
        // The ChattingAccountChannel instance is kept, but "fim/chatting" calls are routed to the
        // static ChattingAccountChannel.handle.
        chattingAccountChannel = ChattingAccountChannel().also {
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "fim/chatting")
                .setMethodCallHandler { call, result -> ChattingAccountChannel.handle(call, result) }
        }
        messageNotifyStackChannel = NotifyStackChannel(
            this,
            flutterEngine.dartExecutor.binaryMessenger,
        )
        keepAliveChannel = KeepAliveChannel(
            this,
            flutterEngine.dartExecutor.binaryMessenger,
        )
        deviceIdChannel = DeviceChannel(
            this,
            flutterEngine.dartExecutor.binaryMessenger,
        )
        // The same channel is later used in the other direction, by the flush methods, to send
        // notification taps to Dart.
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)
        photoChannel = channel
        // Each branch must answer result exactly once; branches that go to the io pool answer from
        // runOnUiThread so replies are sent on the main thread.
        photoHandler = MethodChannel.MethodCallHandler { call, result ->
            when (call.method) {
                "pickPhoto" -> startPick(result, KIND_PHOTO, call.argument<String>("accept"))
                "pickFile" -> startPick(result, KIND_FILE, call.argument<String>("accept"))
                "pickVideo" -> startPick(result, KIND_VIDEO, call.argument<String>("accept"))
                "lastNotifiedUpdateVersion" -> {
                    // Reads the same "flystar_update_notice" preferences that
                    // ensurePostNotifications and postFromDart use.
                    val p = applicationContext.getSharedPreferences(
                        "flystar_update_notice",
                        Context.MODE_PRIVATE,
                    )
                    result.success(p.getString("last_notified_version", null))
                }
                "requestPhotoPermission" -> requestPhotoPermission(result)
                "checkPhotoPermission" -> result.success(if (hasPhotoPermission()) "granted" else "denied")
                "requestNotificationPermission" -> requestNotificationPermission(result)
                "appFilesDir" -> result.success(filesDir.absolutePath)
                "openAppSettings" -> {
                    startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.fromParts("package", packageName, null)
                        },
                    )
                    result.success(null)
                }
                "openNotificationSettings" -> openNotificationSettings(result)
                "openExternalUrl" -> openExternalUrl(call.argument<String>("url"), result)
                "openLocalFile" -> openLocalFile(call.argument<String>("path"), result)
                // 消息通知：权限 / 主动请求（Android 13+）
                "checkNotificationPermission" -> result.success(checkNotificationPermission())
                "notificationAutoAsked" -> result.success(notifyAutoAsked())
                "markNotificationAutoAsked" -> {
                    markNotifyAutoAsked()
                    result.success(null)
                }
                "showFriendNotice" -> {
                    val title = call.argument<String>("title") ?: ""
                    val body = call.argument<String>("body") ?: ""
                    val kind = call.argument<String>("kind") ?: ""
                    val accid = call.argument<String>("accid")
                    result.success(postFriendNoticeFromDart(title, body, kind, accid))
                }
                "loadPhotoBytes" -> {
                    // A missing or blank id is rejected on the calling thread before any
                    // background work starts.
                    val id = call.argument<String>("id")
                    if (id == null || id.isBlank()) {
                        result.error("gallery", "缺少 id", null)
                    } else {
                        // Opening and reading the stream is blocking I/O, so it runs on the pool.
                        io.execute {
                            try {
                                // The whole image is read into memory; a null stream is turned
                                // into an error reply through the catch below.
                                val bytes = (contentResolver.openInputStream(ImageStoreQuery.contentUri(id))
                                    ?: error("无法读取原图")).use { it.readBytes() }
                                // A second query for the display name; a missing row, missing
                                // column or blank name gives a null name rather than an error.
                                val name = contentResolver.query(
                                    ImageStoreQuery.contentUri(id),
                                    arrayOf(OpenableColumns.DISPLAY_NAME),
                                    null,
                                    null,
                                    null,
                                )?.use { cur ->
                                    if (cur.moveToFirst()) {
                                        val idx = cur.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                        if (idx >= 0) cur.getString(idx)?.takeIf { it.isNotBlank() } else null
                                    } else {
                                        null
                                    }
                                }
                                // Reply keys are "bytes" and "name"; name may be null.
                                runOnUiThread { result.success(hashMapOf("bytes" to bytes, "name" to name)) }
                            } catch (e: Exception) {
                                runOnUiThread { result.error("gallery", e.message, null) }
                            }
                        }
                    }
                }
                // 应用更新通知
                "postUpdateNotification" -> {
                    // Missing version becomes an empty string, which postFromDart treats as
                    // nothing to post and answers false.
                    val version = call.argument<String>("version") ?: ""
                    val title = call.argument<String>("title") ?: getString(R.string.app_name) + " 有新版本"
                    val body = call.argument<String>("body") ?: "发现新版本 $version，点击查看并更新"
                    result.success(postFromDart(version, title, body))
                }
                "saveImageToAlbum" -> saveImageToAlbum(call, result)
                "compressChatImage" -> {
                    // An empty or missing byte array is rejected before the background step.
                    val bytes = call.argument<ByteArray>("bytes")
                    if (bytes == null || bytes.isEmpty()) {
                        result.error("encode", "文件为空", null)
                    } else {
                        // Defaults when Dart omits a value: 10 MiB (10,485,760 bytes) size limit,
                        // 2560 px long edge, quality 0.82 stepping down by 0.08 to 0.35, resume
                        // quality 0.50, edge scale 0.75, 320 px minimum long edge and 18 rounds.
                        val maxBytes = call.argument<Int>("max_bytes") ?: 10 * 1024 * 1024
                        val longEdge = call.argument<Int>("long_edge") ?: 2560
                        val quality = call.argument<Double>("quality") ?: 0.82
                        val minQuality = call.argument<Double>("min_quality") ?: 0.35
                        val qualityStep = call.argument<Double>("quality_step") ?: 0.08
                        val resumeQuality = call.argument<Double>("resume_quality") ?: 0.50
                        val edgeScale = call.argument<Double>("edge_scale") ?: 0.75
                        val minLongEdge = call.argument<Int>("min_long_edge") ?: 320
                        val maxRounds = call.argument<Int>("max_rounds") ?: 18
                        // Decoding and compressing run on the pool; compressChat receives every
                        // tuning value unchanged.
                        io.execute {
                            var bmp: Bitmap? = null
                            try {
                                bmp = ImageUtils.decodeBytes(bytes)
                                val out = ImageUtils.compressChat(
                                    bmp, maxBytes, longEdge, quality,
                                    minQuality, qualityStep, resumeQuality,
                                    edgeScale, minLongEdge, maxRounds,
                                )
                                runOnUiThread { result.success(out) }
                            } catch (e: Exception) {
                                runOnUiThread { result.error("encode", e.message, null) }
                            } finally {
                                // Recycled in finally so the bitmap's memory is released whether
                                // compression succeeded or threw; bmp stays null if decoding
                                // failed.
                                bmp?.recycle()
                            }
                        }
                    }
                }
                "listRecentPhotos" -> {
                    // Paging defaults: offset 0 and 24 items.
                    val offset = call.argument<Int>("offset") ?: 0
                    val limit = call.argument<Int>("limit") ?: 24
                    io.execute {
                        try {
                            val list = ImageStoreQuery.listRecent(contentResolver, offset, limit)
                            runOnUiThread { result.success(list) }
                        } catch (e: Exception) {
                            runOnUiThread { result.error("gallery", e.message, null) }
                        }
                    }
                }
                "loadPhotoThumbnail" -> {
                    // Thumbnail edge defaults to 256 when Dart sends no size.
                    val id = call.argument<String>("id")
                    val size = call.argument<Int>("size") ?: 256
                    if (id == null || id.isBlank()) {
                        result.error("gallery", "缺少 id", null)
                    } else {
                        io.execute {
                            try {
                                val bytes = ImageStoreQuery.loadThumbnail(contentResolver, id, size)
                                runOnUiThread { result.success(bytes) }
                            } catch (e: Exception) {
                                runOnUiThread { result.error("gallery", e.message, null) }
                            }
                        }
                    }
                }
                "encodeStickerFromId" -> {
                    // The id must parse as a MediaStore image id; a non-numeric id throws inside
                    // the try and becomes an "encode" error reply.
                    val id = call.argument<String>("id")
                    if (id == null || id.isBlank()) {
                        result.error("encode", "缺少 id", null)
                    } else {
                        io.execute {
                            try {
                                val photoId = id.toLongOrNull() ?: throw IllegalArgumentException("无效照片")
                                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId)
                                val bitmap = ImageUtils.decodeUri(this, uri)
                                // The inner finally recycles the source bitmap right after
                                // encoding, before the reply is built, whether or not
                                // encodeSticker threw.
                                val (png, width, height) = try {
                                    ImageUtils.encodeSticker(bitmap)
                                } finally {
                                    bitmap.recycle()
                                }
                                runOnUiThread {
                                    result.success(hashMapOf("png" to png, "width" to width, "height" to height))
                                }
                            } catch (e: Exception) {
                                runOnUiThread { result.error("encode", e.message, null) }
                            }
                        }
                    }
                }
                "encodeAvatarFromId" -> {
                    // Same flow as the sticker branch, except the result holds the two outputs as
                    // "file_640" and "file_256".
                    val id = call.argument<String>("id")
                    if (id == null || id.isBlank()) {
                        result.error("encode", "缺少 id", null)
                    } else {
                        io.execute {
                            try {
                                val photoId = id.toLongOrNull() ?: throw IllegalArgumentException("无效照片")
                                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId)
                                val bitmap = ImageUtils.decodeUri(this, uri)
                                val (file640, file256) = try {
                                    ImageUtils.encodeAvatar(bitmap)
                                } finally {
                                    bitmap.recycle()
                                }
                                runOnUiThread {
                                    result.success(hashMapOf("file_640" to file640, "file_256" to file256))
                                }
                            } catch (e: Exception) {
                                runOnUiThread { result.error("encode", e.message, null) }
                            }
                        }
                    }
                }
                "encodeStickerBytes" -> {
                    // Bytes path for stickers: decode from memory instead of MediaStore, same
                    // reply map as encodeStickerFromId.
                    val bytes = call.argument<ByteArray>("bytes")
                    if (bytes == null || bytes.isEmpty()) {
                        result.error("encode", "文件为空", null)
                    } else {
                        io.execute {
                            try {
                                val bitmap = ImageUtils.decodeBytes(bytes)
                                val (png, width, height) = try {
                                    ImageUtils.encodeSticker(bitmap)
                                } finally {
                                    bitmap.recycle()
                                }
                                runOnUiThread {
                                    result.success(hashMapOf("png" to png, "width" to width, "height" to height))
                                }
                            } catch (e: Exception) {
                                runOnUiThread { result.error("encode", e.message, null) }
                            }
                        }
                    }
                }
                "encodeAvatarBytes" -> {
                    // Bytes path for avatars, giving the same reply map as encodeAvatarFromId.
                    val bytes = call.argument<ByteArray>("bytes")
                    if (bytes == null || bytes.isEmpty()) {
                        result.error("encode", "文件为空", null)
                    } else {
                        io.execute {
                            try {
                                val bitmap = ImageUtils.decodeBytes(bytes)
                                val (file640, file256) = try {
                                    ImageUtils.encodeAvatar(bitmap)
                                } finally {
                                    bitmap.recycle()
                                }
                                runOnUiThread {
                                    result.success(hashMapOf("file_640" to file640, "file_256" to file256))
                                }
                            } catch (e: Exception) {
                                runOnUiThread { result.error("encode", e.message, null) }
                            }
                        }
                    }
                }
                else -> result.notImplemented()
            }
        }.also { channel.setMethodCallHandler(it) }
    }

    /**
     * 通知权限状态：granted / denied / permanent（拒绝且不再询问，需去系统设置开启）。
     * Android 13 以下直接视为 granted。
     */
    private fun checkNotificationPermission(): String {
        // Below API 33 there is no runtime notification permission, so the answer is always
        // "granted".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return "granted"
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return "granted"
        }
        // The rationale flag is false both before the first request and after a "don't ask again"
        // denial; the stored auto_asked flag is what separates the two.
        val rationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
        return when {
            // Example: auto_asked true and rationale false gives "permanent"; auto_asked false, or
            // rationale true after one plain denial, gives "denied".
            notifyAutoAsked() && !rationale -> "permanent"
            else -> "denied"
        }
    }

    /** 主动申请 POST_NOTIFICATIONS（Android 13+） */
    private fun requestNotificationPermission(result: MethodChannel.Result) {
        // Nothing to request before API 33; answer granted at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            result.success("granted"); return
        }
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            result.success("granted"); return
        }
        // Both stored Results are checked so a notification request cannot start while the photo
        // request is still waiting.
        if (notifyPermPending != null || permPending != null) {
            result.error("busy", "已有权限请求进行中", null); return
        }
        notifyPermPending = result
        // REQ_NOTIFY_PERM, not REQ_NOTIF, so the reply goes to Dart and never triggers the stored
        // update notice.
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQ_NOTIFY_PERM)
    }

    /** 打开系统设置里该应用的通知设置 */
    private fun openNotificationSettings(result: MethodChannel.Result) {
        // ACTION_APP_NOTIFICATION_SETTINGS exists only from API 26; older versions open the app's
        // details page instead.
        try {
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                }
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }
            }
            // A missing settings screen throws ActivityNotFoundException, which becomes an
            // "open_failed" reply.
            startActivity(intent)
            result.success(null)
        } catch (e: Exception) {
            result.error("open_failed", e.message, null)
        }
    }

    /** 用系统应用打开外部链接 */
    private fun openExternalUrl(url: String?, result: MethodChannel.Result) {
        // Null and blank are both answered with "missing" before any parsing.
        if (url.isNullOrBlank()) {
            result.error("missing", "缺少链接", null)
            return
        }
        try {
            // Any URI scheme is handed to the system; if no app handles it, the reply is "no_app".
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
            result.success(null)
        } catch (_: android.content.ActivityNotFoundException) {
            result.error("no_app", "没有可打开链接的应用", null)
        } catch (e: Exception) {
            result.error("open_failed", e.message, null)
        }
    }

    /** 用 FileProvider 把应用私有目录下的本地文件交给系统选择器打开。 */
    private fun openLocalFile(path: String?, result: MethodChannel.Result) {
        // Every rejection, whether blank path, not a file, canonicalization failure or a location
        // outside the allowed roots, gives the same "missing" reply.
        if (path.isNullOrBlank()) {
            result.error("missing", "请先下载", null); return
        }
        // isFile is false for directories and for paths that do not exist.
        val file = File(path)
        if (!file.isFile) {
            result.error("missing", "请先下载", null); return
        }
        // 只允许 canonical 后仍落在本 app 的 cacheDir/filesDir/codeCacheDir 或应用数据目录下的文件
        val canonicalFile: File
        try {
            // Canonicalizing resolves ".." and symbolic links, so the root check below tests the
            // real location.
            canonicalFile = file.canonicalFile
        } catch (_: Exception) {
            result.error("missing", "请先下载", null); return
        }
        // Allowed roots: cache, files and code cache, plus the parent of cacheDir; parentFile can
        // be null, so listOfNotNull drops it.
        val allowedRoots = listOfNotNull(
            cacheDir.canonicalFile,
            filesDir.canonicalFile,
            codeCacheDir.canonicalFile,
            cacheDir.parentFile?.canonicalFile,
        )
        // Example: /data/.../files/docs/a.pdf is under files/; /data/.../files2/a.pdf is not,
        // because isUnder requires the separator after the root.
        val allowed = allowedRoots.any { root -> isUnder(canonicalFile, root) }
        if (!allowed) {
            result.error("missing", "请先下载", null); return
        }
        // The authority must match the provider declared as packageName + ".fileprovider".
        val uri = try {
            // FileProvider 的 paths 配置未覆盖该路径时抛 IllegalArgumentException
            FileProvider.getUriForFile(this, "$packageName.fileprovider", canonicalFile)
        } catch (e: IllegalArgumentException) {
            result.error("provider_misconfig", e.message, null); return
        }
        // Example: "Report.PDF" gives "pdf"; a name with no dot gives "", which MimeTypeMap does
        // not map, so the type falls back to application/octet-stream.
        val ext = canonicalFile.name.substringAfterLast('.', "").lowercase(Locale.ROOT)
        val mime = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(ext)
            ?: "application/octet-stream"
        // The read-grant flag together with clipData carries the URI grant to the activity that
        // handles the intent.
        val view = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mime)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            clipData = ClipData.newRawUri("", uri)
        }
        // 预枚举能处理该 MIME 的应用并逐个 grantUriPermission，确保选择器里的应用能读取 content:// URI
        val resolverProbe = Intent(Intent.ACTION_VIEW).apply {
            type = mime
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        // Each package that matches gets an explicit read grant on the content URI; a failure for
        // one package is ignored so the others still get theirs.
        val candidates = packageManager.queryIntentActivities(
            resolverProbe, PackageManager.MATCH_DEFAULT_ONLY
        )
        for (info in candidates) {
            try {
                grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (_: Exception) {
            }
        }
        // The chooser carries the same flag and clipData so the grant also passes through it.
        val chooser = Intent.createChooser(view, "打开方式").apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            clipData = ClipData.newRawUri("", uri)
        }
        try {
            startActivity(chooser)
            // true means only that the chooser was started, not that a file was opened.
            result.success(true)
        } catch (e: android.content.ActivityNotFoundException) {
            result.error("no_app", "没有可打开此文件的应用", null)
        } catch (e: Exception) {
            result.error("open", e.message, null)
        }
    }

    /** target 等于 root 或位于 root 目录之下 */
    private fun isUnder(target: File, root: File): Boolean {
        // Compares plain path strings, so both files must already be canonical, as openLocalFile
        // makes sure.
        val p = target.path
        val r = root.path
        // Appending the separator stops a sibling that shares a prefix, such as files2 next to
        // files, from matching.
        return p == r || p.startsWith(r + File.separator)
    }

    /**
     * 扩展名：优先取文件名后缀（1~8 位字母或数字），否则按 MIME 推断，都不行则用 bin。
     */
    private fun fileExtension(name: String, mime: String?): String {
        // The dot must be neither missing nor last: "name." skips straight to the MIME fallback.
        val dot = name.lastIndexOf('.')
        if (dot >= 0 && dot < name.length - 1) {
            val ext = name.substring(dot + 1).lowercase(Locale.ROOT)
            // Example: "archive.tar.gz" gives "gz"; "a.my-ext" fails the letter-or-digit test and
            // falls through to the MIME step.
            if (ext.length in 1..8 && ext.all { it.isLetterOrDigit() }) {
                return ext
            }
        }
        // A null MIME becomes an empty string, for which no extension is found.
        val extFromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.orEmpty())
        if (!extFromMime.isNullOrBlank() && extFromMime.length <= 8) {
            return extFromMime.lowercase(Locale.ROOT)
        }
        return "bin"
    }

    /** 同 fileExtension，推断不出时用 mp4 */
    private fun videoExtension(name: String, mime: String?): String {
        // Same steps as fileExtension; only the last fallback differs.
        val dot = name.lastIndexOf('.')
        if (dot >= 0 && dot < name.length - 1) {
            val ext = name.substring(dot + 1).lowercase(Locale.ROOT)
            if (ext.length in 1..8 && ext.all { it.isLetterOrDigit() }) {
                return ext
            }
        }
        val extFromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.orEmpty())
        if (!extFromMime.isNullOrBlank() && extFromMime.length <= 8) {
            return extFromMime.lowercase(Locale.ROOT)
        }
        return "mp4"
    }

    /**
     * One picker at a time, tracked by pending; the kind selects the intent and request code, and
     * the Result is answered later by onActivityResult.
     */
    private fun startPick(pendingResult: MethodChannel.Result, kind: String, accept: String?) {
        // A second pick while one is open gets "busy" and leaves the first Result untouched.
        if (pending != null) {
            pendingResult.error("busy", "已有选图进行中", null)
            return
        }
        pending = pendingResult
        pendingKind = kind
        val intent = when (kind) {
            // Files and videos both use the generic content picker with the accept filter; photos
            // ignore accept and use the image picker.
            KIND_FILE,
            KIND_VIDEO -> fileIntent(accept)
            else -> imageIntent()
        }
        // Video shares REQ_FILE with files; onActivityResult tells them apart through pendingKind.
        val req = when (kind) {
            KIND_PHOTO -> REQ_PHOTO
            else -> REQ_FILE
        }
        // If no activity can take the intent, the stored Result is cleared and answered with
        // "picker".
        try {
            startActivityForResult(intent, req)
        } catch (e: Exception) {
            finishPending { it.error("picker", e.message, null) }
        }
    }

    private fun imageIntent(): Intent = if (Build.VERSION.SDK_INT >= 33) {
        Intent(MediaStore.ACTION_PICK_IMAGES).apply { type = "image/*" }
    } else {
        Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
    }

    /** accept：逗号分隔 MIME 或扩展名；空则任意文件 */
    private fun fileIntent(accept: String?): Intent {
        val mimes = mimeList(accept)
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            when {
                mimes.size == 1 -> type = mimes[0]
                mimes.isNotEmpty() -> {
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, mimes.toTypedArray())
                }
                else -> type = "*/*"
            }
        }
    }

    /**
     * Tokens are trimmed and lowercased; those with a slash pass through, known extensions map to
     * a type and other dotted extensions become application/octet-stream.
     */
    private fun mimeList(accept: String?): List<String> {
        // Null or blank accept gives an empty list, which fileIntent treats as any file.
        if (accept.isNullOrBlank()) return emptyList()
        return accept
            .split(',')
            .map { it.trim() }
            .mapNotNull { token ->
                val t = token.lowercase(Locale.ROOT)
                // Example: " .PDF, png, .foo, .bar" gives application/pdf and
                // application/octet-stream once: "png" has no dot or slash and is dropped, and
                // distinct merges the two octet-stream entries.
                when {
                    t.isEmpty() -> null
                    t.contains('/') -> t
                    t == ".pdf" -> "application/pdf"
                    t == ".zip" -> "application/zip"
                    t == ".txt" -> "text/plain"
                    t == ".md" -> "text/markdown"
                    t == ".docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    t == ".xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                    t.startsWith(".") -> "application/octet-stream"
                    else -> null
                }
            }
            .distinct()
    }

    /**
     * Handles replies for both picker request codes and passes every other code to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // REQ_PHOTO until REQ_FILE + 1 covers 7102 and 7103, the two picker codes, which must stay
        // adjacent for this check.
        if (requestCode in REQ_PHOTO until (REQ_FILE + 1)) {
            // Cancelling the picker answers null, not an error.
            if (resultCode != Activity.RESULT_OK) {
                finishPending { it.success(null) }
                return
            }
            val uri = intent?.data
            if (uri == null) {
                finishPending { it.success(null) }
                return
            }
            // The kind is read before the background step because finishPending clears
            // pendingKind; the lambda works from this copy.
            val kind = pendingKind
            io.execute {
                try {
                    // Videos are always copied to a file; other picks may come back as inline
                    // bytes through readUri.
                    val map = if (kind == KIND_VIDEO) stageVideo(uri) else readUri(uri)
                    runOnUiThread { finishPending { it.success(map) } }
                } catch (e: Exception) {
                    runOnUiThread { finishPending { it.error("encode", e.message, null) } }
                }
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Clears pending and pendingKind before calling block, so a new pick can start even if block
     * throws; with nothing pending it does nothing.
     */
    private fun finishPending(block: (MethodChannel.Result) -> Unit) {
        val p = pending
        pending = null
        pendingKind = null
        if (p != null) block(p)
    }

    /**
     * Returns the provider's display name, or fallback when the query returns null, has no row or
     * column, or the name is blank.
     */
    private fun queryName(uri: Uri, fallback: String): String {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cur ->
            if (cur.moveToFirst()) {
                val idx = cur.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx >= 0) {
                    // The non-local return exits queryName straight from inside use, which still
                    // closes the cursor.
                    cur.getString(idx)?.takeIf { it.isNotBlank() }?.let { return it }
                }
            }
        }
        return fallback
    }

    /**
     * Null means the size is unknown: no row, no column, a null value or a negative number.
     */
    private fun querySize(uri: Uri): Long? {
        contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cur ->
            if (cur.moveToFirst()) {
                val idx = cur.getColumnIndex(OpenableColumns.SIZE)
                if (idx >= 0 && !cur.isNull(idx)) {
                    val n = cur.getLong(idx)
                    if (n >= 0) return n
                }
            }
        }
        return null
    }

    /** 大小已知且不超过 CHANNEL_INLINE_MAX 时直接读成字节返回，否则落到 cacheDir */
    private fun readUri(uri: Uri): Map<String, Any?> {
        // The returned map holds name, bytes and mime when inlined, or the staged file's path,
        // size, ext and mime otherwise.
        val name = queryName(uri, "photo.jpg")
        val mime = contentResolver.getType(uri)
        val size = querySize(uri)
        // A size reported above 100 MiB is rejected before anything is read.
        if (size != null && size > FILE_PRECHECK_MAX) {
            error("文件过大（>100MB）")
        }
        // Example: 5 MiB reported is read into memory; 20 MiB or an unknown size is copied to
        // cacheDir by stageCapped.
        if (size != null && size <= CHANNEL_INLINE_MAX) {
            val bytes = (contentResolver.openInputStream(uri) ?: error("无法读取文件")).use { it.readBytes() }
            // Checks the real byte count again, since the size reported by the provider may not
            // match the stream.
            if (bytes.size > CHANNEL_INLINE_MAX) {
                error("文件过大")
            }
            return hashMapOf("name" to name, "bytes" to bytes, "mime" to mime)
        }
        return stageCapped(uri, name, mime, fileExtension(name, mime))
    }

    /**
     * Copies the whole picked video into cacheDir without a size limit and returns the file's path
     * and details.
     */
    private fun stageVideo(uri: Uri): Map<String, Any?> {
        val name = queryName(uri, "video.mp4")
        val mime = contentResolver.getType(uri)
        val ext = videoExtension(name, mime)
        // A nanoTime suffix keeps staged names apart for picks made one after another.
        val destPath = File(cacheDir, "flystar_vin_${System.nanoTime()}.$ext")
        val input = try {
            contentResolver.openInputStream(uri) ?: error("无法读取文件")
        } catch (e: Exception) {
            // Removes any file left at the target path if the stream cannot be opened.
            destPath.delete()
            throw e
        }
        try {
            input.use { ins ->
                destPath.outputStream().use { out ->
                    val buf = ByteArray(STREAM_BUF)
                    while (true) {
                        val read = ins.read(buf)
                        if (read < 0) break
                        // A zero-byte read writes nothing and the loop keeps reading until end of
                        // stream.
                        if (read > 0) out.write(buf, 0, read)
                    }
                    out.flush()
                }
            }
        } catch (e: Exception) {
            // On any failure while copying, the partial file is deleted before the exception goes
            // to the caller.
            destPath.delete()
            throw e
        }
        // An empty copy is treated as a read failure and the file is removed.
        if (!destPath.isFile || destPath.length() <= 0L) {
            destPath.delete()
            error("无法读取文件")
        }
        return hashMapOf(
            "name" to name,
            "path" to destPath.absolutePath,
            "size" to destPath.length(),
            "ext" to ext,
            "mime" to mime,
        )
    }

    /**
     * 大小未知或超过 CHANNEL_INLINE_MAX 的文件：流式拷到 cacheDir（上限 FILE_PRECHECK_MAX），
     * 返回路径与元数据。
     */
    private fun stageCapped(
        uri: Uri,
        name: String,
        mime: String?,
        ext: String,
    ): Map<String, Any?> {
        // Staged files are limited to FILE_PRECHECK_MAX, 104,857,600 bytes.
        val capLimit = FILE_PRECHECK_MAX
        val dest = File(cacheDir, "flystar_vin_${System.nanoTime()}.$ext")
        val input = try {
            contentResolver.openInputStream(uri) ?: error("无法读取文件")
        } catch (e: Exception) {
            dest.delete()
            throw e
        }
        try {
            input.use { ins ->
                dest.outputStream().use { out ->
                    val buf = ByteArray(STREAM_BUF)
                    // Counts bytes actually read, which also covers sources whose size was
                    // unknown.
                    var total = 0L
                    while (true) {
                        val read = ins.read(buf)
                        if (read < 0) break
                        if (read == 0) continue
                        total += read.toLong()
                        // The check runs before each write, so the file never holds more than the
                        // cap; error throws, and the catch below deletes the partial file.
                        if (total > capLimit) {
                            error("文件过大（>100MB）")
                        }
                        out.write(buf, 0, read)
                    }
                    out.flush()
                }
            }
        } catch (e: Exception) {
            dest.delete()
            throw e
        }
        // As in stageVideo, a missing or empty file after copying counts as a read failure.
        if (!dest.isFile || dest.length() <= 0L) {
            dest.delete()
            error("无法读取文件")
        }
        return hashMapOf(
            "name" to name,
            "path" to dest.absolutePath,
            "size" to dest.length(),
            "ext" to ext,
            "mime" to mime,
        )
    }

    private fun saveImageToAlbum(call: MethodCall, result: MethodChannel.Result) {
        // Arguments are read from the raw map; a missing or wrongly typed "name" or "bytes"
        // becomes null and is rejected below.
        val args = call.arguments as? Map<*, *>
        val name = args?.get("name") as? String
        val bytes = args?.get("bytes") as? ByteArray
        if (name.isNullOrBlank() || bytes == null || bytes.isEmpty()) {
            result.error("save", "缺少图片", null)
            return
        }
        // 写入相册放到 io 线程
        io.execute {
            try {
                val saved = insertPng(name, bytes)
                runOnUiThread { result.success(saved) }
            } catch (e: SecurityException) {
                runOnUiThread { result.error("denied", "没有相册权限", null) }
            } catch (e: Exception) {
                runOnUiThread { result.error("save", e.message, null) }
            }
        }
    }

    /**
     * Inserts a MediaStore row for the PNG, writes the bytes into it and returns the name it was
     * given.
     */
    private fun insertPng(name: String, bytes: ByteArray): String {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // From API 29 the image goes into Pictures/Flystar and is marked pending, so other
            // apps do not see it while it is being written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Flystar")
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        // A null URI from insert becomes an error, which saveImageToAlbum reports as "save".
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: error("相册没有返回地址")
        // use returns Unit, so the elvis branch runs only when openOutputStream itself returns
        // null.
        contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
            ?: error("写不进相册")
        // Clearing IS_PENDING after the write makes the finished image visible in the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)
        }
        return name
    }

    /**
     * setIntent comes first so the flush methods, which read update_version from intent, see the
     * new intent's extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        noteUpdateTap(intent)
        flushUpdateTap()
        noteMessageTap(intent)
        flushMessageTap()
        noteFriendTap(intent)
        flushFriendTap()
    }

    /**
     * Shuts down the pool; shutdown lets tasks already queued run to the end.
     */
    override fun onDestroy() {
        io.shutdown()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // May ask for the notification permission on each resume until the stored flag says it was
        // asked.
        ensurePostNotifications()
        // 从系统设置返回：定位请求仍在等待且已获权限时继续定位
        locationChannel?.let { h ->
            val pending = h.pendingResult
            // The timeout task is removed before locate starts, as in the 7202 branch of
            // onRequestPermissionsResult.
            if (pending != null && h.hasPermission()) {
                h.pendingResult = null
                val timeout = h.timeoutTask
                h.timeoutTask = null
                if (timeout != null) {
                    h.handler.removeCallbacks(timeout)
                }
                h.locate(pending)
            }
        }
    }

    /**
     * Runs once the Flutter UI has drawn its first frame; from then on photoChannel exists, so the
     * taps stored in onCreate can be sent.
     */
    override fun onFlutterUiDisplayed() {
        // Android 10+：Flutter 首帧画完后上报 reportFullyDrawn。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            reportFullyDrawn()
        }
        // Notes again from the current intent before each flush; noting again only sets the same
        // pending values.
        noteUpdateTap(intent)
        flushUpdateTap()
        noteMessageTap(intent)
        flushMessageTap()
        noteFriendTap(intent)
        flushFriendTap()
    }

    /**
     * Update notice held back while POST_NOTIFICATIONS is being requested; set only by
     * postFromDart and consumed in the REQ_NOTIF branch.
     */
    private var pendingNote: PendingNote? = null

    /** ensurePostNotifications 发起的通知权限请求尚未返回 */
    private var notifRequestInFlight = false

    /**
     * Android 13+ 且未授予通知权限时，自动申请一次 POST_NOTIFICATIONS；
     * 已申请过、已有请求在途或有待补发的更新通知时不再发起。
     */
    private fun ensurePostNotifications() {
        // Returns at once on older API levels, when permission is granted, when it was already
        // asked, while a request is open, or while postFromDart's own request holds a notice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) return
        val prefs = applicationContext.getSharedPreferences(
            "flystar_update_notice",
            Context.MODE_PRIVATE,
        )
        // This preference key is shared with postFromDart, so whichever of the two asks first
        // stops the other from asking again.
        if (prefs.getBoolean("asked_post_notifications", false)) return
        if (notifRequestInFlight) return
        if (pendingNote != null) return
        notifRequestInFlight = true
        // 在 requestPermissions 之前记下已申请过
        prefs.edit().putBoolean("asked_post_notifications", true).apply()
        // Uses REQ_NOTIF, so the result may also show a notice stored by postFromDart.
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQ_NOTIF)
    }

    /**
     * Dart 要求发更新通知。同一版本已通知过则跳过；权限未授予时缓存通知并申请一次权限，
     * 授权后在 onRequestPermissionsResult 中补发。
     */
    private fun postFromDart(version: String, title: String, body: String): Boolean {
        // A blank version, or one equal to the last version notified, skips everything and returns
        // false.
        if (!version.isBlank() && UpdateNotifications.getLastNotifiedVersion(this) != version) {
            // With permission, or below API 33, the notice is shown now and its own return value
            // is the reply.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                return UpdateNotifications.showUpdateNotification(this, version, title, body)
            }
            val prefs = applicationContext.getSharedPreferences(
                "flystar_update_notice",
                Context.MODE_PRIVATE,
            )
            // Without permission, the notice is stored and the request made only if nothing is
            // stored yet and permission was never asked; in every other case the notice is
            // dropped.
            if (pendingNote == null && !prefs.getBoolean("asked_post_notifications", false)) {
                pendingNote = PendingNote(version, title, body)
                prefs.edit().putBoolean("asked_post_notifications", true).apply()
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQ_NOTIF)
            }
        }
        // false is also returned when the notice was stored for later, since nothing has been
        // shown yet.
        return false
    }

    /**
     * 从"更新通知"启动（Intent extra 带 open_update_dialog）：落成待触发标志，不立刻发 notify。
     * 等 [flushUpdateTap] 在 Dart 回调就绪后再发。冷启与热启都走这里。
     */
    private fun noteUpdateTap(intent: Intent?) {
        // Only sets the flag; the version is read later from the current intent in flushUpdateTap.
        if (intent?.getBooleanExtra("open_update_dialog", false) == true) {
            updateTapPending = true
        }
    }

    /** 把待触发的"点开更新通知 → 弹更新弹窗"事件发给 Dart；Dart 尚未初始化时交给重试定时器 */
    private fun flushUpdateTap() {
        if (!updateTapPending) return
        // Without the channel there is nothing to send on; the flag stays set until
        // onFlutterUiDisplayed or onNewIntent flushes again.
        val ch = photoChannel ?: return
        val version = intent?.getStringExtra("update_version")
        // TapResultHandler receives this activity and 2, the value passed for update taps; the
        // chat flush passes 1 and the friend flush 0.
        ch.invokeMethod(
            "onUpdateNotificationTap",
            hashMapOf("version" to version),
            TapResultHandler(this, 2),
        )
    }

    /**
     * Posts another flush after 300 ms while the tap is pending; the cap of 20 allows about 6
     * seconds of retries.
     */
    fun scheduleTapRetry() {
        if (!updateTapPending || tapRetries >= 20) return
        tapRetries++
        mainHandler.postDelayed({ flushUpdateTap() }, 300)
    }

    /**
     * 从"聊天消息通知"启动：落成待触发标志 + 抽 sessionId/sessionType，
     * 等 Dart 回调就绪后定向打开对应聊天会话。普通启动这些 extra 为空，不置待触发。冷启与热启都走这里。
     */
    private fun noteMessageTap(intent: Intent?) {
        // Tries the JSON string extra first and then the serializable list; the first source that
        // gives a Tap wins.
        var tap: Tap? = null
        if (intent != null) {
            // com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT 形如：[{"sessionId":"xxx","sessionType":2}]
            val string = intent.getStringExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT")
            if (!string.isNullOrBlank()) {
                try {
                    // Only the first element of the array is used; a parse error leaves tap null
                    // so the reflective fallback runs.
                    val array = JSONArray(string)
                    if (array.length() > 0) {
                        array.optJSONObject(0)?.let { o ->
                            val sessionId = o.optString("sessionId")
                            // The raw JSON string is passed on with the tap; flushMessageTap sends
                            // it to Dart as "extra" when it is not null.
                            tap = ReflectionHelper.toTap(o.opt("sessionType"), sessionId, string)
                        }
                    }
                } catch (_: Exception) {
                    // 解析失败时留空 tap，下面走 SDK 对象回退
                }
            }
            // 兜底：从 NOTIFY_CONTENT 的 Serializable 列表首项反射取会话 id 与会话类型
            if (tap == null) {
                // Reading the serializable extra can throw, for example when its class cannot be
                // loaded; that case is treated as no extra.
                val serializable = try {
                    intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
                } catch (_: Exception) {
                    null
                }
                val contents = serializable as? List<*>
                if (contents != null) {
                    contents.firstOrNull()?.let { c ->
                        try {
                            // Reflective calls on the first list item; any exception leaves tap
                            // null.
                            val sessionId = ReflectionHelper.call(c, "getSessionId") as? String
                            ReflectionHelper.call(c, "getConversationTypeV1")?.let { typeV1 ->
                                tap = ReflectionHelper.toTap(ReflectionHelper.call(typeV1, "getValue"), sessionId, null)
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
            }
        }
        // A plain launch with neither extra stores nothing and leaves any earlier pending tap as
        // it was.
        if (tap == null) return
        messageTapPending = true
        messageTap = tap
        messageTapIntent = intent
        messageTapRetries = 0
    }

    /** 把待触发的"点开消息通知 → 打开聊天会话"事件发给 Dart；Dart 尚未初始化时交给重试定时器 */
    private fun flushMessageTap() {
        if (!messageTapPending) return
        val ch = photoChannel ?: return
        // Without a stored Tap there is nothing to send, even if the flag is set.
        val tap = messageTap ?: return
        val data = hashMapOf(
            "sessionId" to tap.sessionId,
            "sessionType" to tap.sessionType,
        )
        // "extra" is added only when present, so Dart sees no key rather than a null value.
        tap.extra?.let { data["extra"] = it }
        ch.invokeMethod(
            "onMessageNotificationTap",
            data,
            TapResultHandler(this, 1),
        )
    }

    /**
     * Same 20 × 300 ms retry rule as scheduleTapRetry, counted separately for chat taps.
     */
    fun scheduleMessageTapRetry() {
        if (!messageTapPending || messageTapRetries >= 20) return
        messageTapRetries++
        mainHandler.postDelayed({ flushMessageTap() }, 300)
    }

    private fun noteFriendTap(intent: Intent?) {
        // Only intents with open_friend_notice set to true are stored; any other intent leaves
        // earlier friend values unchanged.
        if (intent?.getBooleanExtra("open_friend_notice", false) != true) return
        friendTapPending = true
        friendTapKind = intent.getStringExtra("friend_notice_kind")
        friendTapAccid = intent.getStringExtra("friend_notice_accid")
        friendTapRetries = 0
    }

    /**
     * Posts a friend notice from Dart, answering false for a blank title, missing permission on
     * API 33 and above, or a SecurityException from posting.
     */
    private fun postFriendNoticeFromDart(
        title: String,
        body: String,
        kind: String,
        accid: String?,
    ): Boolean {
        if (title.isBlank()) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val nm: NotificationManager? = getSystemService(NotificationManager::class.java)
                // The channel is created only when NotificationChannels.find reports none, after
                // prepare, create, describe and configure run in this order.
                if (nm != null && NotificationChannels.find(nm) == null) {
                    NotificationChannels.prepare()
                    val channel = NotificationChannels.create()
                    NotificationChannels.describe(channel)
                    NotificationChannels.configure(channel)
                    nm.createNotificationChannel(channel)
                }
            }
            // One id per kind: "accepted" uses 1102 and every other kind uses 1101, so a new
            // notice of the same kind replaces the one already shown.
            val id = if (kind == "accepted") 1102 else 1101
            val notification = FriendNoticeNotification.build(
                this,
                title,
                body,
                kind,
                accid,
                id,
            )
            NotificationManagerCompat.from(this).notify(id, notification)
            true
        } catch (_: SecurityException) {
            false
        }
    }

    private fun flushFriendTap() {
        if (!friendTapPending) return
        val ch = photoChannel ?: return
        // Missing kind is sent as "request".
        val kind = friendTapKind ?: "request"
        ch.invokeMethod(
            "onFriendNoticeTap",
            hashMapOf(
                "kind" to kind,
                "accid" to friendTapAccid,
            ),
            TapResultHandler(this, 0),
        )
    }

    /**
     * Same 20 × 300 ms retry rule for friend taps, counted by friendTapRetries.
     */
    fun scheduleFriendTapRetry() {
        if (!friendTapPending || friendTapRetries >= 20) return
        friendTapRetries++
        mainHandler.postDelayed({ flushFriendTap() }, 300)
    }

    /**
     * Entry points for callers outside the activity; most reply directly on a Result, or send the
     * call through photoHandler so it takes the same path as one arriving over the channel.
     */
    companion object {
        /** 不超过此大小的文件直接以字节经 channel 返回 */
        private const val CHANNEL_INLINE_MAX = 8L * 1024 * 1024

        /** 选取文件的大小上限（100MB） */
        private const val FILE_PRECHECK_MAX = 100L * 1024 * 1024

        /**
         * Values stored in pendingKind and compared in startPick and onActivityResult.
         */
        private const val KIND_FILE = "file"
        private const val KIND_PHOTO = "photo"
        private const val KIND_VIDEO = "video"
        /**
         * REQ_PHOTO and REQ_FILE are consecutive because onActivityResult tests the range between
         * them; the other codes must stay outside it and apart from 7202.
         */
        private const val REQ_FILE = 7103
        private const val REQ_NOTIF = 7301
        private const val REQ_NOTIFY_PERM = 7302
        private const val REQ_PERM = 7201
        private const val REQ_PHOTO = 7102
        /**
         * 64 KiB, 65,536 bytes, per read when copying picked files.
         */
        private const val STREAM_BUF = 64 * 1024

        /** CallbackDispatcher kind 12 hands a "fim/photo" call to this activity's handler. */
        @JvmStatic
        fun handleChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            // Needs configureFlutterEngine to have run first; while photoHandler is null the call
            // goes nowhere and result gets no reply.
            activity.photoHandler?.onMethodCall(call, result)
        }

        // The reply steps that app.bridge2.DispatchTask modes 0 to 5 run on the main thread.
        @JvmStatic
        fun replyPhotoList(result: MethodChannel.Result, list: ArrayList<*>) = result.success(list)

        /**
         * Each reply helper passes its value straight to success.
         */
        @JvmStatic
        fun replyBytes(result: MethodChannel.Result, bytes: ByteArray) = result.success(bytes)

        @JvmStatic
        fun replySuccessMap(result: MethodChannel.Result, map: HashMap<*, *>) = result.success(map)

        @JvmStatic
        fun replySuccessString(result: MethodChannel.Result, text: String) = result.success(text)

        /**
         * Answers and clears the pending pick, with the same effect as the success path in
         * onActivityResult.
         */
        @JvmStatic
        fun deliverPicked(activity: MainActivity, map: Map<*, *>) = activity.finishPending { it.success(map) }

        @JvmStatic
        fun deliverPickError(activity: MainActivity, e: Exception) =
            activity.finishPending { it.error("encode", e.message, null) }

        // The old task classes (BitmapTask, ByteArrayTask, StringTask, bridge.DispatchRunnable 2)
        // run the "fim/photo" calls whose steps the handler holds inline.
        @JvmStatic
        fun listPhotosTask(activity: MainActivity, offset: Int, limit: Int, result: MethodChannel.Result) =
            handleChannelCall(activity, MethodCall("listRecentPhotos", mapOf("offset" to offset, "limit" to limit)), result)

        /**
         * Routed through photoHandler, so this runs on the pool and answers on the UI thread just
         * like a "loadPhotoBytes" call from Dart.
         */
        @JvmStatic
        fun readGalleryFileById(activity: MainActivity, id: String, result: MethodChannel.Result) =
            handleChannelCall(activity, MethodCall("loadPhotoBytes", mapOf("id" to id)), result)

        /**
         * Same routing for a sticker from a MediaStore id.
         */
        @JvmStatic
        fun encodePhotoPngById(activity: MainActivity, id: String, result: MethodChannel.Result) =
            handleChannelCall(activity, MethodCall("encodeStickerFromId", mapOf("id" to id)), result)

        /**
         * Same routing for avatar encoding from a MediaStore id.
         */
        @JvmStatic
        fun encodeAvatarFromIdTask(activity: MainActivity, id: String, result: MethodChannel.Result) =
            handleChannelCall(activity, MethodCall("encodeAvatarFromId", mapOf("id" to id)), result)

        /**
         * Same routing for a sticker built from raw bytes.
         */
        @JvmStatic
        fun decodeBitmapBytesTask(bytes: ByteArray, activity: MainActivity, result: MethodChannel.Result) =
            handleChannelCall(activity, MethodCall("encodeStickerBytes", mapOf("bytes" to bytes)), result)

        /**
         * Same routing for the two avatar sizes built from raw bytes.
         */
        @JvmStatic
        fun encodeTwoSizesTask(bytes: ByteArray, activity: MainActivity, result: MethodChannel.Result) =
            handleChannelCall(activity, MethodCall("encodeAvatarBytes", mapOf("bytes" to bytes)), result)

        /**
         * saveImageToAlbum reads call.arguments as a map, so the map built here passes its checks
         * the same way a channel call would.
         */
        @JvmStatic
        fun insertAlbumImage(activity: MainActivity, name: String, bytes: ByteArray, result: MethodChannel.Result) =
            handleChannelCall(activity, MethodCall("saveImageToAlbum", mapOf("name" to name, "bytes" to bytes)), result)

        // The sticker replies (from an id, from bytes) and the error replies the handler sends.
        @JvmStatic
        fun replyPngInfo(result: MethodChannel.Result, png: ByteArray, width: Int, height: Int) =
            result.success(hashMapOf("png" to png, "width" to width, "height" to height))

        /**
         * Delegates to replyPngInfo, so both give the same png, width and height keys.
         */
        @JvmStatic
        fun replyPngSize(result: MethodChannel.Result, png: ByteArray, width: Int, height: Int) =
            replyPngInfo(result, png, width, height)

        /**
         * Returns what success returns; the Any return type only lets callers use the value.
         */
        @JvmStatic
        fun replyMapResult(map: Map<*, *>, result: MethodChannel.Result): Any = result.success(map)

        /**
         * Answers null with no error.
         */
        @JvmStatic
        fun replyNullResult(result: MethodChannel.Result): Any = result.success(null)

        // FunctionRouter 1 and 2: onActivityResult answers null for a cancelled pick (the picker's
        // result dropped) and for a pick with no data.
        @JvmStatic
        fun ignoreResult(result: MethodChannel.Result): Any = result.success(null)

        /**
         * Error code "encode", the same as the picker and image paths in this class use.
         */
        @JvmStatic
        fun replyErrorResult(e: Exception, result: MethodChannel.Result): Any = result.error("encode", e.message, null)

        /**
         * Error code "picker", matching the failure in startPick when the picker cannot start.
         */
        @JvmStatic
        fun replyPickerErrorResult(e: Exception, result: MethodChannel.Result): Any = result.error("picker", e.message, null)
    }
}
