/*
 * Routes callbacks from many interfaces through one object that holds only an integer kind and a
 * target, both fixed at construction. Each override casts target, and often its argument, to the
 * type its kind implies and forwards the call there. Some overrides switch on kind, with explicit
 * branches for particular kinds and an else branch for every other kind, while others ignore kind
 * entirely. The creator must pair each kind with a matching target, or the casts throw
 * ClassCastException when the callback fires.
 */
package app.dispatch2

import app.audio.AudioInput

import app.bridge.OutputState
import app.bridge.OutputStateObserver

import app.dispatch.DispatchRunnable

import app.bridge3.ThreadUtils

import app.analytics.FrameCounters

import app.camera.CameraControlImpl
import app.camera.SessionConfigHolder
import app.camera.TagStore

import app.captions.CaptionReader
import app.captions.TrackSink

import app.events.ListenerEvent

import app.functional.ValueTransform

import app.futures.CompleterResolver
import app.futures.FutureCompleter

import app.dispatch.handlers.CaptionHandler
import app.dispatch.handlers.MessageChannel

import app.loading.LoadDetails

import app.media.ByteReader
import app.media.SampleDataConsumer

import app.scanner.CameraNotReadyException
import app.scanner.ScanResultHandler
import app.scanner.ScanSuccessHandler
import app.scanner.ScannerController

import app.source.LoadInfo

import app.tasks.TaskCallback
import app.tasks.TaskHook
import app.tasks.TaskObserver

import app.video.StreamUpdateCallback
import app.video.VideoRecorder

import app.work.IndexedRunnable

import android.util.Pair

import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.netease.nimlib.qchat.QChatLegacyCore
import com.netease.nimlib.sdk.msg.model.MsgDeleteSelfOption
import com.netease.nimlib.sdk.msg.model.SessionAckInfo

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared callback object; [kind] selects what each callback does with [target].
 */
class CallbackDispatcher private constructor(val kind: Int, val target: Any) : SampleDataConsumer, TaskCallback, TaskHook, TaskObserver,
    ZoomSuggestionOptions.ZoomCallback, AsyncFunction<Any?, Any?>, ValueTransform, OutputStateObserver, CompleterResolver, ListenerEvent,
    com.netease.nimlib.util.CollectionUtil.Transformer, com.netease.nimlib.push.network.ConnectivityEvents.Listener, com.netease.nimlib.network.NetworkCheckListener {
    /**
     * Kind 13 reads the sample into the outputs of a CaptionHandler target. Any other kind uses
     * the user-data reader with a MessageChannel target's outputs.
     */
    override fun onSample(l1: Long, y_: ByteReader) {
        when (kind) {
            13 -> CaptionReader.consume(l1, y_, (target as CaptionHandler).outputs as Array<TrackSink>)
            else -> CaptionReader.consumeUserData(l1, y_, (target as MessageChannel).outputs as Array<TrackSink>)
        }
    }

    /**
     * This ignores kind, so the target must always be a function making the future from o.
     */
    override fun apply(o: Any?): ListenableFuture<Any?> {
        // The target's result must itself be a ListenableFuture, or the final cast fails.
        return (target as (Any?) -> Any?).invoke(o) as ListenableFuture<Any?>
    }

    /**
     * Each update replaces the recorder's state with the latest value, whatever the kind.
     */
    override fun onUpdate(u: OutputState) {
        (target as VideoRecorder).outputState = u
    }

    /**
     * Kind 0 adds the target counters' dropped and skipped counts to the collector's running
     * totals. For example, totals of 5 plus 2 dropped become 7.
     */
    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val b1 = target as FrameCounters
                o as StatsCollector
                o.totalDropped += b1.droppedCount
                o.totalSkipped += b1.skippedCount
            }
            // Kind 1 overwrites the collector's last data type with the one from the target
            // LoadInfo. Other kinds, such as 2 from the EventMoment constructor, take the else
            // branch, which only casts o.
            1 -> {
                val b1 = target as LoadInfo
                o as StatsCollector
                o.lastDataType = b1.dataType
            }
            else -> (o as StatsCollector).javaClass
        }
    }

    /**
     * When the task completes, the scanner is closed whether the task succeeded or failed.
     */
    override fun onComplete(task: Task<*>) {
        val b1 = target as BarcodeScanner
        b1.close()
    }

    /**
     * The target receives a text for the error: the localized message when there is one, otherwise
     * the exception's toString.
     */
    override fun onFailure(e1: Exception) {
        val b1 = target as (Any?) -> Any?
        b1.invoke(e1.localizedMessage ?: e1.toString())
    }

    /**
     * Kind 24 passes the check result to one static helper, and every other kind passes it to a
     * second helper with an LbsManager target.
     */
    override fun onNetworkCheckResult(z: Boolean) {
        when (kind) {
            24 -> com.netease.nimlib.network.l_2.b(target as com.netease.nimlib.network.l_2, z)
            else -> com.netease.nimlib.push.LbsNetworkNotifier.b(target as com.netease.nimlib.push.net.lbs.LbsManager, z)
        }
    }

    /**
     * Kind 22 forwards the event to one static helper, and any other kind dispatches it to the
     * QChatLegacyCore target.
     */
    override fun onNetworkEvent(a_: com.netease.nimlib.push.network.ConnectivityEvents.Event) {
        when (kind) {
            22 -> com.netease.nimlib.chatroom.d_2.c(target as com.netease.nimlib.chatroom.d_2, a_)
            else -> QChatLegacyCore.dispatchNetworkEvent(target as QChatLegacyCore, a_)
        }
    }

    /**
     * Kind 4 hands the result to a ScanResultHandler target, and any other kind to a
     * ScanSuccessHandler target.
     */
    override fun onSuccess(o: Any?) {
        when (kind) {
            4 -> (target as ScanResultHandler).invoke(o)
            else -> (target as ScanSuccessHandler).invoke(o)
        }
    }

    override fun resolve(i_: FutureCompleter): Any {
        when (kind) {
            12 -> {
                val b1 = target as SessionConfigHolder
                // The same hash is stored in the tag and used for the returned label, so the two
                // match. For example, a hash of 255 yields the label suffix [0xff].
                val i = i_.hashCode()
                (b1.builder.tags as TagStore).values.put("androidx.camera.video.VideoCapture.streamUpdate", i)
                // One flag instance is handed to both the stream callback and the cancel listener,
                // so they share its state.
                val ab = AtomicBoolean(false)
                val o_ = StreamUpdateCallback(ab, i_, b1)
                // The cancel listener is registered on the completer before the callback is added
                // to the session builder.
                i_.addCancelListener(DispatchRunnable(ab, b1, o_, 24), ThreadUtils.executor())
                b1.builder.addCallback(o_)
                return java.lang.String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate", i_.hashCode())
            }
            else -> {
                val b1 = target as AudioInput
                // The release work runs on the audio input's own executor with the completer
                // passed along. The method returns its label without waiting.
                b1.executor.execute(IndexedRunnable(3, b1, i_))
                return "AudioSource-release"
            }
        }
    }

    override fun setZoom(f: Float): Boolean {
        val b1 = target as ScannerController
        try {
            val k1 = b1.cameraSession
            k1!!
            val d = f.toDouble()
            // A missing camera throws CameraNotReadyException, which the catch turns into false.
            // Null controls still return true without changing the zoom.
            val i = (k1.camera ?: throw CameraNotReadyException()).controls()
            if (i != null) {
                (i as CameraControlImpl).setZoomRatio(d.toFloat())
            }
            return true
        } catch (h_: CameraNotReadyException) {
            return false
        }
    }

    /**
     * Kind picks a static helper, and each helper needs target and o cast to its own types. Kinds
     * not listed, such as 29, fall to the else branch.
     */
    override fun transform(o: Any?): Any? {
        return when (kind) {
            16 -> com.netease.nimlib.abtest.c_2.s(target as com.netease.nimlib.abtest.b.a_2, o as com.netease.nimlib.abtest.b.c_2)
            17 -> com.netease.nimlib.biz.c.j.d_2.e(target as com.netease.nimlib.biz.c.j.d_2, o as MsgDeleteSelfOption)
            18 -> com.netease.nimlib.biz.c.j.l_2.d(target as com.netease.nimlib.biz.c.j.l_2, o as com.netease.nimlib.push.packet.marshal.Property)
            19 -> com.netease.nimlib.biz.c.j.m_2.d(target as com.netease.nimlib.biz.c.j.m_2, o as com.netease.nimlib.push.packet.marshal.Property)
            20 -> com.netease.nimlib.biz.c.j.o_2.e(target as com.netease.nimlib.biz.e.k.b_2, o as com.netease.nimlib.push.packet.marshal.Property)
            21 -> com.netease.nimlib.biz.d.i.a_2.d(target as com.netease.nimlib.biz.d.i.a_2, o as SessionAckInfo)
            23 -> com.netease.nimlib.l.b_2.c(target as com.netease.nimlib.l.b_2, o as SessionAckInfo)
            27 -> com.netease.nimlib.session.b.d_2.g(target as com.netease.nimlib.session.b.d_2, o as Pair<*, *>)
            28 -> com.netease.nimlib.superteam.a.a_2.d(target as com.netease.nimlib.superteam.c.a_2, o as com.netease.nimlib.push.packet.marshal.Property)
            else -> com.netease.nimlib.v2.p.a.y_2.d(target as com.netease.nimlib.v2.p.a.y_2, o as com.netease.nimlib.push.packet.marshal.Property)
        }
    }

    /**
     * The target's result must be null or a Void, or the cast fails.
     */
    override fun convert(o: Any?): Any? {
        return (target as (Any?) -> Any?).invoke(o) as Void?
    }

    /**
     * The second argument is dropped, and only the kind and third argument are kept.
     */
    constructor(i: Int, o: Any?, o1: Any) : this(i, o1)
    constructor(a_: EventMoment?, b1: Any, l1: Long) : this(2, b1)
    constructor(a_: EventMoment?, t_: LoadDetails?, b1: LoadInfo, e1: IOException?, z: Boolean) : this(1, b1)
    /**
     * The arguments are swapped relative to the primary constructor, with the target first.
     */
    constructor(o: Any, i: Int) : this(i, o)
}
