/*
 * Packs up to four untyped arguments and a kind selector into one Runnable, so several unrelated
 * deferred actions can be posted as a single class. run casts the arguments to the types that kind
 * expects, then performs that action: registering a session, rescheduling work, saving an album
 * image, finishing a video transcode, forwarding a channel error, or relaying a capture completion
 * or failure. Any kind other than 0 to 5 is treated as a capture failure. A mismatch between kind
 * and argument types shows up only when run executes, as a failed cast.
 */
package app.bridge

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import androidx.work.impl.WorkDatabase
import app.callback.CaptureCallbackAdapter
import app.ns.MainActivity
import app.plugin.ChannelResult
import app.state.StateCallback
import app.bridge2.VideoTranscodeSession
import app.work.config.WorkConfiguration
import app.work.model.WorkIdentifier
import app.work.scheduling.SchedulerRunner
import app.work.scheduling.WorkScheduler
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.HashMap
import java.util.concurrent.Executor

class DispatchRunnable(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val controller = first as SessionController
                controller.register(second as SessionRequest, third as Executor, fourth as StateCallback)
            }

            1 -> {
                val schedulers = first as List<WorkScheduler>
                val workId = second as WorkIdentifier
                val configuration = third as WorkConfiguration
                val workDatabase = fourth as WorkDatabase
                // Every scheduler cancels the work spec before SchedulerRunner schedules again, so
                // rescheduling starts after cancellation has been requested on all of them.
                schedulers.forEach { it.cancel(workId.workSpecId) }
                SchedulerRunner.schedule(configuration, workDatabase, schedulers)
            }

            2 -> {
                val mainActivity = first as MainActivity
                val name = second as String
                val bytes = third as ByteArray
                val result = fourth as MethodChannel.Result
                MainActivity.insertAlbumImage(mainActivity, name, bytes, result)
            }

            3 -> {
                val session = first as VideoTranscodeSession
                val outputFile = second as File
                val probeInfo = third as HashMap<String, Any?>?
                val probeErrorRef = fourth as kotlin.jvm.internal.Ref.ObjectRef<String?>
                // Cancellation takes precedence over a finished probe: the output file is deleted
                // and a failure is reported instead of a result.
                if (session.cancelled.get()) {
                    outputFile.delete()
                    session.reportFailure("cancelled", "已取消", null)
                    return
                }
                if (probeInfo == null) {
                    outputFile.delete()
                    // The probe's own error text is passed as details when one was stored in the
                    // ref; otherwise a fixed fallback message is used.
                    session.reportFailure(
                        "transcode",
                        "视频处理失败，请换一条视频再发",
                        probeErrorRef.element ?: "IllegalStateException: probe output failed",
                    )
                    return
                }
                val result = session.resultCallback
                // The callback and transformer are cleared before success is delivered, so the
                // session no longer holds them. A later run on the same session finds a null
                // callback and delivers nothing.
                session.resultCallback = null
                session.transformer = null
                result?.success(probeInfo)
            }

            4 -> {
                val forwarder = first as ChannelResult
                val code = second as String?
                val message = third as String?
                (forwarder.delegate as ChannelResult).error(code, message, fourth) }

            5 -> {
                (first as CaptureCallbackAdapter).callback
                    .onCaptureCompleted(
                        second as CameraCaptureSession,
                        third as CaptureRequest,
                        fourth as TotalCaptureResult
                    )
            }

            else -> {
                (first as CaptureCallbackAdapter).callback
                    .onCaptureFailed(
                        second as CameraCaptureSession,
                        third as CaptureRequest,
                        fourth as CaptureFailure
                    )
            }
        }
    }
}
