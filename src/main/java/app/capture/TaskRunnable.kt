/*
 * Runs one of many small deferred actions chosen by an integer kind, casting the untyped receiver
 * and argument to whatever that branch needs. The branches answer Flutter method-channel results,
 * forward updates to listeners, tear down a camera worker, release resources, notify work
 * listeners, and move image-capture outcomes from a capture tracker onto a callback dispatcher's
 * executor. Kinds 12 and 13 post a new TaskRunnable of kind 16 or 15, so a saved-file result or a
 * failure takes two executor hops before reaching the save request. Callers must pair each kind
 * with the receiver and argument types its branch casts to, or run throws ClassCastException. Any
 * kind outside 0 to 28 falls into the audio-manager branch.
 */
package app.capture

import app.bridge.RequestUpdate
import app.bridge.CameraWorker
import app.bridge.FrameConsumer
import app.bridge.ReleasableResource
import app.bridge.FrameEvent
import app.bridge.StateUpdate
import app.bridge.CaptureException
import app.bridge.CameraIdentifier
import app.bridge.ImageHandle
import app.bridge.SerialExecutor

import app.work.WorkSpecId
import app.work.WorkRegistry
import app.work.WorkProcessor
import app.work.ExecutionListener

import app.work.dispatch.DispatchTask

import app.work.cancel.WorkCancellation

import app.imaging.PendingCapture
import app.imaging.CallbackRunnable
import app.imaging.CaptureTracker
import app.imaging.CallbackDispatcher
import app.imaging.RequestQueue

import app.surface.ImplementationProvider
import app.surface.LifecycleBinding
import app.surface.ImplementationCallback
import app.surface.ConnectorHolder
import app.surface.BindingRegistry
import app.surface.ImmediateValueTask
import app.surface.SurfaceHandle
import app.surface.UpdateListener
import app.surface.ValueHolder
import app.surface.ValueObserver

import app.dispatch.handlers.ByteReplyHandler
import app.dispatch.handlers.WorkToken
import app.dispatch.handlers.MultiRoleHandler
import app.dispatch.handlers.MessageChannel

import app.debug.DebugFlags

import app.tasks.TaskHandle
import app.tasks.CancellableTask

import app.presence.CameraIdCollector

import app.pipeline.PresenceTracker
import app.pipeline.AudioReadyCallback

import app.dispatch2.SwitchRunnable

import app.connector.QuicConnector

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.util.Log

import androidx.lifecycle.A_2
import androidx.lifecycle.z_2

import java.io.File
import java.util.Objects
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean

import io.flutter.plugin.common.MethodChannel

import app.storage.FileSaver
import app.storage.SaveTarget

import app.protocol.ResultMessage

import app.camera.config.CameraSession

import app.bridge3.Threads

import app.encoding.Checks

import app.concurrent.Completer

import app.frames.FrameBuffer

import app.device.DeviceHandle

import app.output.OutputResults

import app.listeners.StateListener

import app.state.StateSnapshot

/**
 * Runs one of several deferred tasks, selected by [kind], on [receiver] with [argument].
 */
class TaskRunnable(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?
) : Runnable {
    /**
     * Does all its work synchronously on the calling thread. The casts are unchecked beyond the
     * JVM's own checks, so a mismatched kind fails here rather than at construction.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val handler = receiver as ByteReplyHandler
                val bytes = argument as ByteArray?
                val result = handler.result as MethodChannel.Result?
                if (result != null) {
                    // A missing result means no one is waiting for a reply, and the bytes are
                    // dropped. A null byte array is passed through as a successful null reply.
                    result.success(bytes)
                }
            }
            1 -> {
                val channel = receiver as MessageChannel
                val message = argument as ResultMessage?
                val result = channel.target as MethodChannel.Result?
                if (result != null) {
                    // The message is only dereferenced when a result exists, so a null message
                    // with a live result throws NullPointerException.
                    result.success(message!!.encode())
                }
            }
            2 -> {
                val channel = receiver as MessageChannel
                val exception = argument as Exception?
                val result = channel.target as MethodChannel.Result?
                if (result != null) {
                    // Every failure reported here uses the fixed error code "-1", with the
                    // exception's message as the detail and the exception itself as the details
                    // object.
                    result.error("-1", exception!!.message, exception)
                }
            }
            3 -> {
                val update = receiver as StateUpdate
                val listener = argument as UpdateListener
                listener.onUpdate(update)
            }
            4 -> {
                val cameraWorker = receiver as CameraWorker
                val completer = argument as Completer
                val presenceTracker = cameraWorker.presenceTracker
                // getAndSet makes this teardown block run at most once per tracker. A repeated
                // kind-4 task skips straight to the executor and thread shutdown below.
                if (!(presenceTracker.stopped as AtomicBoolean).getAndSet(true)) {
                    val frameBuffer = presenceTracker.frameBuffer as FrameBuffer
                    // The buffer is marked inactive before its contents are cleared under its
                    // lock. The current frame, count and pending queue are reset together, so a
                    // reader holding the lock never sees them half cleared.
                    frameBuffer.active = false
                    synchronized(frameBuffer.lock) {
                        frameBuffer.current = null
                        frameBuffer.count = 0
                        frameBuffer.pending.clear()
                    }
                    val idCollector = presenceTracker.idCollector as CameraIdCollector
                    Log.i("PipePresenceSrc", "Stopping camera ID flow collection.")
                    // compareAndSet cancels the collection job only if collection was running. If
                    // it was already stopped, the job field is left as is.
                    if ((idCollector.collecting as AtomicBoolean).compareAndSet(true, false)) {
                        val job: CancellableTask? = idCollector.job as TaskHandle?
                        if (job != null) {
                            job.cancel(null)
                        }
                        idCollector.job = null
                    }
                    // Checking isInitialized avoids creating a camera session merely to close it.
                    if (presenceTracker.session.isInitialized()) {
                        val session = presenceTracker.session.value as CameraSession
                        synchronized(session.lock) {
                            // The closed flag is checked and set under the session lock. Closing
                            // an already closed session throws IllegalStateException and skips the
                            // device release.
                            if (session.closed) {
                                throw IllegalStateException("Check failed.")
                            }
                            (session.state.deviceRef.get() as DeviceHandle).release()
                            session.closed = true
                        }
                    }
                }
                // The executor shutdown and the thread quit only happen when a handler thread was
                // created. The SerialExecutor delegate is shut down under its lock, and only if it
                // is not already shut down, so repeated teardowns do not call shutdown twice.
                if (cameraWorker.handlerThread != null) {
                    val executor = cameraWorker.executor
                    if (executor is SerialExecutor) {
                        val lock = executor.lock
                        synchronized(lock) {
                            if (!executor.delegate.isShutdown()) {
                                executor.delegate.shutdown()
                            }
                        }
                    }
                    val handlerThread = cameraWorker.handlerThread
                    if (handlerThread != null) {
                        handlerThread.quit()
                    }
                }
                // The completer is resolved only after every step above has finished. If any
                // earlier step throws, the completer is never set.
                completer.set(null)
            }
            5 -> {
                val resource = receiver as ReleasableResource
                val other = argument as ReleasableResource?
                resource.release()
                // The receiver is always released, while the second resource is optional and
                // released only when present.
                other?.release()
            }
            6 -> {
                val update = receiver as RequestUpdate
                val listener = argument as UpdateListener
                listener.onUpdate(update)
            }
            7 -> (receiver as FrameConsumer).accept(argument as FrameEvent?)
            8 -> {
                val processor = receiver as WorkProcessor
                val token = argument as WorkToken?
                synchronized(processor.lock) {
                    val listeners = processor.listeners
                    val size = listeners.size
                    var index = 0
                    while (index < size) {
                        val listener = listeners.get(index)
                        index++
                        (listener as ExecutionListener).onExecuted(token, false)
                    }
                }
            }
            // Routes the work spec id to the handler with the fixed role value 3.
            9 -> ((receiver as DispatchTask).handler as MultiRoleHandler).dispatchWorkSpecId(argument as WorkSpecId?, 3)
            10 -> {
                val capture = receiver as PendingCapture
                val bitmap = argument as Bitmap?
                DebugFlags.debug("ProcessingRequest", "onPostviewBitmapAvailable: request ID = " + capture.requestId)
                val tracker = capture.tracker
                // Tracker state such as aborted and the capture future is only read on the main
                // thread. checkMainThread enforces that before any of it is touched.
                Threads.checkMainThread()
                // An aborted request drops the postview bitmap without any callback.
                if (!tracker.aborted) {
                    val dispatcher = tracker.dispatcher
                    dispatcher.executor.execute(CallbackRunnable(dispatcher, bitmap, 0))
                }
            }
            11 -> {
                val capture = receiver as PendingCapture
                val image = argument as ImageHandle?
                DebugFlags.debug("ProcessingRequest", "onFinalResult(ImageProxy): request ID = " + capture.requestId)
                val tracker = capture.tracker
                Threads.checkMainThread()
                if (tracker.aborted) {
                    // An aborted request still owns the image, so it is closed here instead of
                    // being handed on. A null image would throw NullPointerException.
                    image!!.close()
                } else {
                    // Enforces the order of the capture callbacks: the capture future must already
                    // be done before a final result is accepted.
                    Checks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        tracker.captureFuture.isDone()
                    )
                    // The tracker is marked complete before the result is queued, so completion
                    // state is set regardless of when the dispatcher's executor runs. The
                    // CallbackRunnable mode 2 used here differs from the mode 0 used for postview
                    // bitmaps.
                    tracker.markComplete()
                    val dispatcher = tracker.dispatcher
                    dispatcher.executor.execute(CallbackRunnable(dispatcher, image, 2))
                }
            }
            12 -> {
                val capture = receiver as PendingCapture
                val outputResults = argument as OutputResults?
                DebugFlags.debug("ProcessingRequest", "onFinalResult(OutputFileResults): request ID = " + capture.requestId)
                val tracker = capture.tracker
                Threads.checkMainThread()
                if (!tracker.aborted) {
                    Checks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        tracker.captureFuture.isDone()
                    )
                    tracker.markComplete()
                    val dispatcher = tracker.dispatcher
                    // Delivery to the save request happens later on the dispatcher's executor
                    // through kind 16.
                    dispatcher.executor.execute(TaskRunnable(16, dispatcher, outputResults))
                }
            }
            13 -> {
                val capture = receiver as PendingCapture
                val exception = argument as CaptureException?
                DebugFlags.warn(
                    "ProcessingRequest",
                    "onProcessFailure: request ID = " + capture.requestId,
                    exception
                )
                val tracker = capture.tracker
                Threads.checkMainThread()
                if (!tracker.aborted) {
                    Checks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        tracker.captureFuture.isDone()
                    )
                    tracker.markComplete()
                    Threads.checkMainThread()
                    val dispatcher = tracker.dispatcher
                    // The failure is forwarded through kind 15 on the dispatcher's executor, after
                    // the same ordering check and completion marking as a success.
                    dispatcher.executor.execute(TaskRunnable(15, dispatcher, exception))
                }
            }
            // Removes the tracker from the queue's active set. A null or absent tracker leaves the
            // set unchanged.
            14 -> (receiver as RequestQueue).activeTrackers.remove(argument as CaptureTracker?)
            15 -> {
                val dispatcher = receiver as CallbackDispatcher
                val exception = argument as CaptureException?
                val saveRequest = dispatcher.saveRequest
                if (saveRequest == null) {
                    // A dispatcher without a save request cannot report a failure, and this branch
                    // throws instead.
                    throw IllegalStateException("One and only one callback is allowed.")
                }
                saveRequest.onFailure(exception)
            }
            16 -> {
                val dispatcher = receiver as CallbackDispatcher
                val outputResults = argument as OutputResults?
                val saveRequest = Objects.requireNonNull(dispatcher.saveRequest)
                Objects.requireNonNull(outputResults)
                // outputResults is only required to be non-null. The save request's file path and
                // target are what get delivered.
                FileSaver.deliver((saveRequest.file as File).getAbsolutePath(), saveRequest.target as SaveTarget)
            }
            17 -> {
                val holder = receiver as ConnectorHolder
                val set = argument as Set<CameraIdentifier>
                val quicConnector = holder.connector
                Threads.checkMainThread()
                // Matching keys are collected first and removed afterwards, because removing from
                // the map while iterating its key set would throw ConcurrentModificationException.
                // For example, if the set holds an identifier with camera ids [0, 1] and the
                // registry has keys with [0, 1] and [2], only the first key is removed. Comparison
                // uses equality of the cameraIds values, not identity of the keys.
                synchronized(quicConnector.lock) {
                    for (cameraIdentifier in set) {
                        val matches = ArrayList<Any?>()
                        val keys = (quicConnector.registry as HashMap<Any?, Any?>).keys
                        val keyIterator = keys.iterator()
                        while (keyIterator.hasNext()) {
                            val key = keyIterator.next()
                            if ((key as CameraIdentifier).cameraIds == cameraIdentifier.cameraIds) {
                                matches.add(key)
                            }
                        }
                        val matchIterator = matches.iterator()
                        while (matchIterator.hasNext()) {
                            (quicConnector.registry as HashMap<Any?, Any?>).remove(matchIterator.next() as CameraIdentifier)
                        }
                    }
                }
            }
            18 -> (receiver as LifecycleBinding).owner().observable().unregister(argument as A_2?)
            19 -> (receiver as ImplementationProvider).implementation().attach(argument as ImplementationCallback?)
            20 -> {
                val registry = receiver as BindingRegistry
                val binding = argument as LifecycleBinding?
                synchronized(registry.lock) {
                    registry.bindings.remove(binding)
                    // When the last binding is removed, the pending completer is resolved with
                    // null and both the completer and the release future are cleared. With two
                    // bindings, the first removal changes nothing else, and the second triggers
                    // this cleanup.
                    if (registry.bindings.isEmpty()) {
                        registry.completer.set(null)
                        registry.completer = null
                        registry.releaseFuture = null
                    }
                }
            }
            21 -> {
                val task = receiver as ImmediateValueTask
                val observer = argument as ValueObserver
                try {
                    // Reading the source value may fail. Only ExecutionException and
                    // InterruptedException are routed to onError, and any other exception
                    // propagates out of run.
                    observer.onValue(task.source.value)
                } catch (e: ExecutionException) {
                    observer.onError(e)
                } catch (e: InterruptedException) {
                    observer.onError(e)
                }
            }
            22 -> {
                val surface = receiver as SurfaceHandle
                val str = argument as String?
                try {
                    // Blocks this thread until the surface's termination future finishes. The
                    // used-surface counter is decremented only on normal termination.
                    surface.terminationFuture.get()
                    surface.logCounts(SurfaceHandle.usedCount.decrementAndGet(), SurfaceHandle.totalCount.get(), "Surface terminated")
                } catch (e2: Exception) {
                    DebugFlags.error(
                        "DeferrableSurface",
                        "Unexpected surface termination for " + surface + "\nStack Trace:\n" + str
                    )
                    synchronized(surface.lock) {
                        val closed = surface.closed
                        // The exception is built with the surface's closed flag and use count read
                        // under its lock, wraps the original cause, and is thrown out of run. The
                        // lock is released as the exception leaves the synchronized block.
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                surface,
                                closed,
                                surface.useCount
                            ), e2
                        )
                    }
                }
            }
            23 -> {
                // When the holder is null, the observer receives no value.
                val holder = ((receiver as MessageChannel).target as z_2).d() as ValueHolder?
                if (holder != null) {
                    (argument as ValueObserver).onValue(holder.value)
                }
            }
            24 -> {
                val channel = receiver as MessageChannel
                val completer = argument as Completer
                val holder = (channel.target as z_2).d() as ValueHolder?
                if (holder == null) {
                    // The completer fails with IllegalStateException when no holder is present,
                    // and otherwise completes with the holder's value, which may itself be null.
                    completer.setException(IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    completer.set(holder.value)
                }
            }
            25 -> {
                val entry = receiver as Map.Entry<*, *>
                val holder = argument as ValueHolder
                val key = entry.key as ValueObserver
                // The observer is taken from the entry key, so the entry's value plays no part in
                // this branch.
                key.onValue(holder.value)
            }
            26 -> {
                val list = receiver as List<StateListener>
                val snapshot = argument as StateSnapshot
                // Every listener gets the same snapshot state, in list order. A listener that
                // throws stops notification of those after it.
                for (listener in list) {
                    listener.onState(snapshot.state)
                }
            }
            27 -> {
                var node = receiver as SwitchRunnable
                val countDownLatch = argument as CountDownLatch
                try {
                    node.run()
                } finally {
                    // The countDown sits in finally so that a thread waiting on the latch is
                    // released even when the node throws.
                    countDownLatch.countDown()
                }
            }
            // The UUID is passed as its string form to cancel the matching work.
            28 -> WorkCancellation.cancelById(receiver as WorkRegistry, (argument as UUID).toString())
            else -> {
                // Every kind not matched above lands here, so this branch also catches any kind
                // number a caller gets wrong.
                val context = receiver as Context
                val callback = argument as AudioReadyCallback
                val service = context.getSystemService("audio")
                // The audio manager is stored globally before the callback runs, so the callback
                // can rely on it being set. A non-AudioManager service would throw
                // ClassCastException.
                DebugFlags.audioManager = service as AudioManager?
                callback.onReady()
            }
        }
    }
}
