/*
 * Takes "transcode" calls from the "fim/video" method channel, reads the source video's size and
 * duration, computes an even-sized target and posts a VideoTranscodeTask to the main looper. The
 * session holds the pending MethodChannel.Result, the current transformer and the finished and
 * cancelled flags that the task and its callbacks share. Only one request is tracked, because a
 * new call overwrites resultCallback. Failures go through finish, which acts at most once per
 * request through the finished flag and stops the transformer. reportFailure then logs the failure
 * and answers the pending result with an error.
 */
package app.bridge2

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.Log

import app.bridge.CallbackDispatcher
import app.ns.MainActivity

import d2.n0_2
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class VideoTranscodeSession(
    val activity: MainActivity,
    messenger: BinaryMessenger
) {
    val executor = Executors.newSingleThreadExecutor()
    /**
     * Main-looper handler: the task is posted here, and finish clears everything queued on it,
     * including the timeout.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Kept until the request ends; reportFailure takes it and clears it before replying, so a
     * result is answered at most once.
     */
    var resultCallback: MethodChannel.Result? = null
    /**
     * Property delegate: pendingResult reads and writes the same resultCallback field.
     */
    var pendingResult by this::resultCallback
    var outputFile: File? = null
    var transformer: n0_2? = null
    /**
     * Property delegate: transcoder reads and writes the same transformer field.
     */
    var transcoder by this::transformer
    /**
     * finish flips this once with compareAndSet; handleInline resets it to false for each new
     * request.
     */
    val finished = AtomicBoolean(false)
    val completed get() = finished
    /**
     * Used only as a label in failure logs.
     */
    var attemptMode = "with_settings"
    var edgeLength = 1920
    var inputSize = 0L
    var durationSeconds = 0
    /**
     * The task checks this before building anything; handleInline resets it for each request.
     */
    val cancelled = AtomicBoolean(false)

    init {
        MethodChannel(messenger, "fim/video").setMethodCallHandler(CallbackDispatcher(this, 15))
    }

    /** The channel's first, plainer handler (`filePath`, `edgeLength`; no busy check, no cancel). */
    fun handleInline(call: MethodCall, result: MethodChannel.Result) {
        run {
            if (call.method != "transcode") {
                result.notImplemented()
            } else {
                val arguments = call.arguments as Map<*, *>
                val videoFile = arguments["filePath"] as? String
                    ?: return result.error("args", "missing filePath", null)
                resultCallback = result
                val edge = arguments["edgeLength"] as? Int ?: 1920
                val targetBitrate = arguments["videoBitrate"] as? Int ?: 4_000_000
                val applySettingsParam = arguments["applyEncoderSettings"] as? Boolean ?: true
                val applyBitrate = arguments["applyEncoderBitrate"] as? Boolean
                val applyCbr = arguments["applyEncoderCbr"] as? Boolean
                val targetLevel = arguments["videoLevel"] as? Int ?: 41
                // Both flags are reset before any early failure so that finish can still act for
                // this request.
                cancelled.set(false)
                finished.set(false)
                edgeLength = edge
                // File.length() gives 0 for a missing file; the value only appears in the failure
                // log.
                inputSize = File(videoFile).length()
                // Null overrides show the settings flag. With settings true, bitrate unset and cbr
                // false, this gives "with_settings_true_false"; with settings false it is "plain".
                attemptMode = if (applySettingsParam) "with_settings_${applyBitrate ?: applySettingsParam}_${applyCbr ?: applySettingsParam}" else "plain"
                val info = try {
                    extractVideoInfo(videoFile)
                } catch (e: Exception) {
                    // Uses finish rather than reportFailure so that finished is set and later work
                    // for this request is ignored.
                    finish("transcode", "视频处理失败，请换一条视频再发", describeError(e))
                    return
                }
                val (width, height, durationMs) = Triple(info.width, info.height, info.durationMs)
                // Truncating division: 65432 ms gives 65 s.
                durationSeconds = (durationMs / 1000).toInt()
                // Scale down so the longer side fits the requested edge, keeping even dimensions
                val scale = minOf(1.0, edge.toDouble() / maxOf(width, height))
                // Example: 3840x2160 with edge 1920 gives scale 0.5 and 1920x1080. A 1281x721
                // source keeps scale 1 and is rounded down to 1280x720.
                val targetWidth = (width * scale).toInt() / 2 * 2
                val targetHeight = (height * scale).toInt() / 2 * 2
                // handleInline returns without replying; the pending result is answered later by
                // the task's listener or by finish.
                handler.post(
                    VideoTranscodeTask(
                        this@VideoTranscodeSession,
                        File(videoFile),
                        Pair(targetWidth, targetHeight),
                        targetBitrate,
                        info,
                        applySettingsParam,
                        applyBitrate,
                        applyCbr,
                        targetLevel
                    )
                )
            }
        }
    }

    /**
     * Logs one diagnostic line for every code except "cancelled". It then clears resultCallback
     * and transformer and replies with the error; a cancellation sends null details.
     */
    fun reportFailure(code: String, message: String, details: String?) {
        if (code != "cancelled") {
            // Details are preferred over the message, then flattened to one line and capped at 240
            // characters.
            val errText = (details ?: message)
                .replace('\n', ' ')
                .replace('\r', ' ')
                .trim()
                .take(240)
            Log.w(
                "FlystarVideo",
                "video_transcode_fail code=$code attempt=$attemptMode edge=$edgeLength in=${inputSize}b dur=${durationSeconds}s err=$errText"
            )
        }
        // Taken and cleared before replying, so a repeated call finds null and sends nothing.
        val callback = resultCallback
        resultCallback = null
        transformer = null
        callback?.error(code, message, if (code == "cancelled") null else details)
    }

    fun finish(code: String, message: String, details: String?) {
        // Only the first caller per request goes on; later timeouts, cancels or errors return
        // here.
        if (!finished.compareAndSet(false, true)) return
        // Drops the pending timeout and any task not yet run, so nothing fires after the request
        // has ended.
        handler.removeCallbacksAndMessages(null)
        try {
            // Exceptions from stopping are swallowed so the error reply still goes out.
            transformer?.c()
        } catch (_: Exception) {
        }
        transformer = null
        reportFailure(code, message, details)
    }

    companion object {
        @JvmStatic
        fun describeError(error: Throwable?): String {
            // Walks at most three throwables down the cause chain, e.g. "IOException: read failed
            // cause=ErrnoException". A null error gives an empty string.
            return generateSequence(error) { it.cause }
                .take(3)
                .map {
                    // An anonymous class has a blank simpleName, so the full class name is used
                    // instead.
                    val type = it.javaClass.simpleName.takeIf { name -> name.isNotBlank() }
                        ?: it.javaClass.name
                    // Only the first line of the message is kept, so each throwable stays on a
                    // single line.
                    val message = it.message?.lineSequence()?.firstOrNull()?.trim().orEmpty()
                    if (message.isEmpty()) type else "$type: $message"
                }
                .joinToString(" cause=")
        }

        @JvmStatic
        fun extractVideoInfo(videoFile: String): VideoFrame {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(videoFile)
                var width = retriever.extractMetadata(18)?.toIntOrNull() ?: 0
                var height = retriever.extractMetadata(19)?.toIntOrNull() ?: 0
                val rotation = retriever.extractMetadata(24)?.toIntOrNull() ?: 0
                if (rotation == 90 || rotation == 270) {
                    val tmp = height
                    height = width
                    width = tmp
                }
                val duration = retriever.extractMetadata(9)?.toLongOrNull() ?: 0L
                if (width <= 0 || height <= 0) throw IllegalStateException("视频处理失败，请换一条视频再发")
                VideoFrame(width, height, duration)
            } finally {
                // Release errors are swallowed so they do not replace the returned value or the
                // exception already thrown.
                try {
                    retriever.release()
                } catch (_: Exception) {
                }
            }
        }
    }
}
