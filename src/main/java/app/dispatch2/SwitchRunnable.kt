/*
 * Runs one action on target, chosen by taskId; ids 0 to 28 have their own branches and any other
 * id starts an ImageTask. Each branch casts target to the type it needs, so the id and target must
 * be matched when the runnable is built. Some branches read or change shared state under the
 * target's lock, such as the camera repository update and the pending counter. Others only forward
 * to one method of target or to a static helper. The constructor taking a BackgroundHandler always
 * uses id 12 and discards its Boolean.
 */
package app.dispatch2

import app.analytics.AnalyticsEvent

import app.audio.AudioInput
import app.audio.AudioInputState

import app.binding.CameraBinder
import app.binding.CameraKey
import app.binding.CameraRepository
import app.binding.LifecycleBoundCamera

import app.dispatch.DispatchRunnable

import app.dispatch.handlers.BackgroundHandler
import app.dispatch.handlers.MultiRoleHandler

import app.engine.EngineController

import app.futures.FutureCompleter

import app.image.ImageSink
import app.image.ImageTask

import app.logging.Logger

import app.media.ListenerGroup

import app.scanner.CameraSession
import app.scanner.ScanAction

import app.session.SessionFlags
import app.session.SessionTracker

import app.sync.PendingCounter

import app.video.AudioSourceRelay
import app.video.RecordingSession
import app.video.VideoEncoderSession
import app.video.VideoSetupTask

import android.graphics.Bitmap

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.netease.nimlib.biz.q_2
import com.netease.nimlib.sdk.ai.result.NIMAIModelCallResult
import com.netease.nimlib.sdk.ai.result.NIMAIModelStreamCallResult
import com.netease.nimlib.service.NimService

import java.util.HashSet

/**
 * Runnable that performs one of several actions on [target], chosen by [taskId].
 */
class SwitchRunnable private constructor(val taskId: Int, val target: Any) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                val b1 = target as ProcessorWrapper
                // The event is sent with the current time before the listeners are released.
                b1.sendEvent(b1.currentEventTime(), 1028, AnalyticsEvent(27))
                b1.listeners.release()
            }
            1 -> (target as ListenerGroup).sendEvent(-1, PlayerEvent(21))
            2 -> {
                val b1 = target as SessionTracker
                // Crossing the threshold marks the session flags expired and resets the idle time.
                // For example, 300000 expires the session, while 299999 leaves both values alone.
                if (b1.idleMillis >= 300000) {
                    (b1.state.current as SessionFlags).expired = true
                    b1.idleMillis = 0
                }
            }
            3 -> (target as ScanAction).perform()
            4 -> (target as CameraSession).processing = false
            5 -> {
                val b1 = target as CameraBinder
                // Nothing happens when core is null. Otherwise initialization runs first, so the
                // repository is read only afterwards.
                if (b1.core != null) {
                    b1.ensureInitialized()
                    val g = b1.repository!! as CameraRepository
                    val i = b1.boundKeys as HashSet<*>?
                    val a1 = g.lock
                    // The whole scan runs under the repository lock, so other code holding that
                    // lock cannot change the camera map mid-loop.
                    synchronized(a1) {
                        // Without an explicit key set, every known camera is updated
                        val keys: Set<*> = i ?: g.cameras.keys
                        for (key in keys) {
                            val a_ = key as CameraKey
                            // Keys that are no longer in the map are skipped instead of failing.
                            if (g.cameras.containsKey(a_)) {
                                g.update(g.cameras[a_] as LifecycleBoundCamera)
                            }
                        }
                    }
                }
            }
            6 -> {
                val c1 = (target as MultiRoleHandler).secondary as VideoSetupTask
                // A stopped task does nothing. Otherwise the retry is logged, and setup is
                // redispatched only after the recorder's pending release finishes, on the
                // recorder's executor.
                if (!c1.stopped) {
                    Logger.d("Recorder", "Retry setupVideo #${c1.retryCount}")
                    val a1 = c1.request
                    val b1 = c1.config
                    val g = c1.recorder
                    g.pendingRelease().addListener(DispatchRunnable(c1, a1, b1, 23), g.executor)
                }
            }
            7 -> (target as RecordingSession).finish()
            8 -> ((target as VideoEncoderSession).releaseCompleter as FutureCompleter).complete(null)
            9 -> (target as EngineController).refresh()
            10 -> {
                val b1 = target as ProcessLifecycleOwner
                val f = b1.f
                // ON_PAUSE is sent only when b is 0, which also sets c. Because c is checked after
                // that, ON_STOP can follow ON_PAUSE in the same run once a is 0.
                if (b1.b == 0) {
                    b1.c = true
                    f.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (b1.a == 0 && b1.c) {
                    f.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    b1.d = true
                }
            }
            11 -> {
                val b1 = target as AudioInput
                // Ordinal 1 moves the input to CONFIGURED and refreshes audio sending. Ordinal 2
                // only logs a warning, and any other state is left unchanged.
                when (b1.state.ordinal) {
                    1 -> {
                        b1.setState(AudioInputState.CONFIGURED)
                        b1.updateSendingAudio()
                    }
                    2 -> Logger.w("AudioSource", "AudioSource is released. Calling stop() is a no-op.")
                }
            }
            12 -> (target as BackgroundHandler).javaClass
            13 -> {
                val a1 = (target as AudioSourceRelay).audioInput
                // The ready flag is always set, but sending starts right away only when the input
                // is already STARTED.
                a1.readyToSend = true
                if (a1.state == AudioInputState.STARTED) a1.startSending()
            }
            // Ids 14 to 26 each forward target to a single method, with no extra logic here.
            14 -> com.netease.nimlib.ai.AINotificationCenter.dispatchCallResult(target as NIMAIModelCallResult)
            15 -> com.netease.nimlib.ai.AINotificationCenter.dispatchStreamResult(target as NIMAIModelStreamCallResult)
            16 -> com.netease.nimlib.apm.d_2.b(target as com.netease.nimlib.apm.d_2)
            17 -> q_2.e(target as q_2)
            18 -> com.netease.nimlib.chatroom.a.a_2.c(target as com.netease.nimlib.chatroom.a.a_2)
            19 -> com.netease.nimlib.l.d_2.b(target as com.netease.nimlib.l.d_2)
            20 -> com.netease.nimlib.push.f.e.c(target as com.netease.nimlib.push.f.d_2)
            21 -> com.netease.nimlib.push.net.a_2.m(target as com.netease.nimlib.push.net.a_2)
            22 -> com.netease.nimlib.push.net.lbs.e.f(target as com.netease.nimlib.push.net.lbs.e)
            23 -> (target as com.netease.nimlib.qchat.cache.QChatMessageCacheManager).handleClear()
            24 -> com.netease.nimlib.report.c_2.e(target as com.netease.nimlib.report.model.b_2)
            25 -> NimService.a(target as NimService)
            26 -> com.netease.nimlib.v2.chatroom.c.a_2.c(target as com.netease.nimlib.v2.chatroom.c.a_2)
            27 -> {
                val b1 = target as PendingCounter
                val a1 = b1.lock
                // The decrement happens under the counter's lock and is skipped once the counter
                // is closed. For example, pending 1 becomes 0 and completes, while pending 0
                // becomes -1 and records a failure.
                synchronized(a1) {
                    if (!b1.closed) {
                        b1.pending -= 1L
                        val l1 = b1.pending
                        if (l1 <= 0L) {
                            // Counting below zero means more completions than expected
                            if (l1 < 0L) {
                                val e1: Exception = IllegalStateException()
                                // Taking the same lock again is allowed because JVM monitors are
                                // reentrant.
                                synchronized(b1.lock) { b1.failure = e1 }
                            } else {
                                b1.complete()
                            }
                        }
                    }
                }
            }
            // The sink receives a new 1×1 ARGB_8888 bitmap built from one fixed pixel value.
            28 -> (target as ImageSink).accept(Bitmap.createBitmap(intArrayOf(-0x1000000), 1, 1, Bitmap.Config.ARGB_8888))
            else -> (target as ImageTask).start()
        }
    }

    /**
     * The arguments are swapped relative to the primary constructor, with the target first.
     */
    constructor(o: Any, i: Int) : this(i, o)
    constructor(b1: BackgroundHandler, z: Boolean) : this(12, b1)
}
