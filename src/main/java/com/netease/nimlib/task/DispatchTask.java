/*
 * Queues deferred work as a Runnable that holds a kind code and up to three untyped arguments.
 * run() switches on the code, casts the arguments to the types that branch needs and calls into
 * one component. Those components include message-state dispatch, error logging, address lookup,
 * reporting, conversation updates, frame and capture callbacks, encoder control and media export
 * completion. Because the casts happen in run(), a wrong argument type fails with a
 * ClassCastException only when the task executes, not when it is built.
 */
package com.netease.nimlib.task;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.metrics.EditingEndedEvent;
import android.media.metrics.EditingSession;
import android.media.metrics.MediaItemInfo;

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;

import app.bootstrap.AppBootstrap;
import app.bridge.CallbackTask;
import builder.ResultBuilder;
import camera.CaptureCallbackHolder;
import camera.StateObserver;
import capture.CaptureConverter;
import com.google.common.collect.ImmutableList;

import com.netease.nimlib.monitor.log.ExceptionLogger;
import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.report.EventReporter;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.report.extension.ReportExtension;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageAttachmentUploadState;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;
import com.netease.nimlib.v2.conversation.cache.V2ConversationDBHelper;
import com.netease.nimlib.v2.message.model.MessageConvertResult;

import compat.EventBuilderCompat;
import debug.DebugFlags;
import encoder.CallbackRunnable;
import encoder.CodecEncoder;
import encoder.EncodeException;
import encoder.EncoderCallback;
import encoder.EncoderCallbackDispatcher;
import encoder.EncoderState;
import encoder.StateObservable;
import encoder.SurfaceInput;
import failure.CaptureFailure;
import format.MessageFormatter;
import logging.LogUtil;
import media.FrameInfo;
import media.FrameTiming;
import messaging.BinaryMessenger;
import playback.PlaybackController;
import playback.PlaybackSession;
import playback.SessionCallback;
import playback.TrackFormat;
import playback.TrackInfo;
import playback.TrackState;
import progress.ProgressHolder;
import request.CaptureConfig;
import results.CaptureResultInfo;
import tasks.TaskRunnable;
import transform.BitmapConsumer;
import transform.ExportCallback;
import transform.ExportError;
import transform.ExportRequest;
import transform.ExportSummary;
import transform.MediaComposition;
import transform.MediaExporter;
import transform.MetricsCollector;
import transform.MetricsReporter;
import transform.OutputInfoCompat;
import transform.TransformerRef;
import util.ValueHolder;
import video.FrameEvent;
import video.FrameListener;
import video.FrameRenderer;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs one of several deferred calls, selected by {@code kind}, with up to three arguments.
 */
public final class DispatchTask implements Runnable {

    /**
     * Picks the branch in run(). Codes 0 to 15 have their own cases, and any other value,
     * including a negative one, falls to the default capture-failure branch.
     */
    public final int kind;
    /**
     * These are untyped on purpose. The creator must place each argument in the slot and type that
     * the chosen kind casts it to.
     */
    public final Object arg2;
    public final Object arg1;
    public final Object arg3;

    /**
     * This is the general form, and its argument order differs from field order: arg1, arg2, arg3
     * first, then kind.
     */
    public DispatchTask(Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Puts the holder in arg1 and the config in arg2, the layout that case 15 and the default
     * branch expect. They convert arg2 back through CaptureConverter.convert.
     */
    public DispatchTask(CaptureCallbackHolder callbackHolder, CaptureConverter converter, CaptureConfig config, Object arg3, int kind) {
        this.kind = kind;
        this.arg1 = callbackHolder;
        this.arg2 = config;
        this.arg3 = arg3;
    }

    /**
     * Always builds a kind-9 task, so run() wraps the message and cause in an EncodeException for
     * the callback.
     */
    public DispatchTask(EncoderCallback callback, int ignored, String message, Throwable cause) {
        this.kind = 9;
        this.arg1 = callback;
        this.arg2 = message;
        this.arg3 = cause;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EventDispatcher.dispatchMessageState((MessageConvertResult) arg1, (V2NIMMessageSendingState) arg2, (V2NIMMessageAttachmentUploadState) arg3);
                break;
            case 1:
                ExceptionLogger.logError((String) arg1, (String) arg2, (Throwable) arg3);
                break;
            case 2:
                LbsManager.requestAddress((String) arg1, (LbsManager.Callback) arg2, (Boolean[]) arg3);
                break;
            case 3:
                ReportManager.handleEvent((ReportManager) arg1, (String) arg2, (String) arg3);
                break;
            case 4:
                ReportManager.handleLink((ReportManager) arg1, (String) arg2, (LinkAddress.LinkProtocol) arg3);
                break;
            case 5:
                EventReporter.reportExtension((EventReporter) arg1, arg2, (ReportExtension) arg3);
                break;
            case 6:
                V2ConversationDBHelper.updateConversation((V2ConversationDBHelper) arg1, (String) arg2, (ContentValues) arg3);
                break;
            case 7:
                ((BitmapConsumer) ((BinaryMessenger) arg1).handler).queueBitmap((Bitmap) arg2, (FrameTiming) arg3);
                break;
            case 8:
                ExportCallback exportCallback = (ExportCallback) arg1;
                ImmutableList.Builder itemListBuilder = (ImmutableList.Builder) arg2;
                ExportError exportError = (ExportError) arg3;
                TransformerRef transformerRef = exportCallback.transformerRef;
                ImmutableList items = itemListBuilder.build();
                ValueHolder valueHolder = exportCallback.valueHolder;
                String mainValue = (String) valueHolder.mainValue;
                String extraValue = (String) valueHolder.extraValue;
                MediaExporter exporter = (MediaExporter) transformerRef.exporter;
                ResultBuilder resultBuilder = exporter.resultBuilder;
                int errorCode = exportError.errorCode;
                // Takes the restart path only for error code 7003. It then needs progressState 5
                // or 6, or canRestart() true. For example, code 7003 with state 5 restarts even
                // when canRestart() is false. Code 7003 with state 0 restarts only if canRestart()
                // is true. Any other code always goes to the failure path below.
                if (errorCode == 7003 && ((exporter.progressState == 5 || exporter.progressState == 6) || exporter.canRestart())) {
                    // Clears both task references and resets the result builder before restarting,
                    // so the new run starts from an empty result with status 6 and progressState
                    // 0.
                    exporter.pendingTask = null;
                    exporter.activeTask = null;
                    resultBuilder.reset();
                    resultBuilder.status = 6;
                    exporter.progressState = 0;
                    MediaComposition composition = exporter.composition;
                    // getClass() here serves only as a null check, throwing NullPointerException
                    // before start if the composition is missing.
                    composition.getClass();
                    // The restart throws NullPointerException here if outputTarget was never set.
                    exporter.start(composition, new ExportRequest(Objects.requireNonNull(exporter.outputTarget), exporter.config, exporter.handler, 0, null), exporter.handler, 0L);
                    break;
                } else {
                    ((ImmutableList.Builder) resultBuilder.itemsBuilder).addAll(items);
                    if (mainValue != null) {
                        resultBuilder.mainValue = mainValue;
                    }
                    if (extraValue != null) {
                        resultBuilder.extraValue = extraValue;
                    }
                    resultBuilder.error = exportError;
                    // Cleans up before building the summary, so listeners see the exporter after
                    // cleanup.
                    exporter.cleanUp();
                    ExportSummary summary = resultBuilder.build();
                    exporter.listeners.sendEvent(-1, new CallbackTask(exporter, summary, exportError));
                    if (exporter.shouldReportMetrics()) {
                        ProgressHolder progressHolder = new ProgressHolder(0, 0);
                        // Progress counts only when getProgress reports 2. Otherwise -1 acts as a
                        // sentinel, and setProgress below is skipped.
                        int progress = exporter.getProgress(progressHolder) == 2 ? progressHolder.progress : -1;
                        MetricsCollector metricsCollector = exporter.metricsCollector;
                        metricsCollector.getClass();
                        boolean canRestart = exporter.canRestart();
                        MetricsReporter reporter = metricsCollector.reporter;
                        EditingEndedEvent.Builder eventBuilder = metricsCollector.createEventBuilder(3).setErrorCode(MetricsCollector.errorCodes.get(errorCode, 1));
                        if (progress != -1) {
                            EventBuilderCompat.setProgress(eventBuilder, progress);
                        }
                        metricsCollector.fillEvent(eventBuilder, summary, canRestart);
                        ArrayList mediaItemInfos = MetricsCollector.createMediaItemInfos(summary.inputs);
                        for (int i = 0; i < mediaItemInfos.size(); i++) {
                            EventBuilderCompat.addInputMediaItemInfo(eventBuilder, (MediaItemInfo) mediaItemInfos.get(i));
                        }
                        OutputInfoCompat.setOutputInfo(eventBuilder, MetricsCollector.createOutputInfo(summary));
                        EditingEndedEvent event = eventBuilder.build();
                        // The reported flag sends the ended event at most once per reporter, and
                        // only when an editing session exists. With no session the flag stays
                        // false.
                        if (!reporter.reported) {
                            EditingSession editingSession = reporter.editingSession;
                            if (editingSession != null) {
                                editingSession.reportEditingEndedEvent(event);
                                reporter.reported = true;
                            }
                        }
                        // A close failure is logged and not rethrown, so the state reset below
                        // still runs.
                        try {
                            MessageFormatter.close(reporter);
                        } catch (Exception closeError) {
                            LogUtil.warn("EditingMetricsCollector", "error while closing the metrics reporter", closeError);
                        }
                    }
                    // Runs on the failure path whether or not metrics were reported, leaving the
                    // exporter idle with no active task.
                    exporter.progressState = 0;
                    exporter.activeTask = null;
                    break;
                }
            case 9:
                EncoderCallback encoderCallback = (EncoderCallback) arg1;
                String message = (String) arg2;
                Throwable cause = (Throwable) arg3;
                encoderCallback.handleError(new EncodeException(message, cause));
                break;
            case 10:
                CodecEncoder codecEncoder = (CodecEncoder) arg1;
                ArrayList pendingBuffers = (ArrayList) arg2;
                Runnable onStopped = (Runnable) arg3;
                // In ERROR state the codec is neither stopped nor flushed, but onStopped and the
                // state handling below still run.
                if (codecEncoder.state != EncoderState.ERROR) {
                    if (!pendingBuffers.isEmpty()) {
                        DebugFlags.debug(codecEncoder.tag, "encoded data and input buffers are returned");
                    }
                    // Stop when the input is not a surface, skipFlush is set or the quirk is
                    // present. A surface input otherwise flushes unless forceStop; only a flushed
                    // codec is marked codecReset, so a stopped one is reset below.
                    if (!(codecEncoder.input instanceof SurfaceInput) || codecEncoder.skipFlush || AppBootstrap.instance.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) != null) {
                        DebugFlags.debug(codecEncoder.tag, "mMediaCodec.stop()");
                        codecEncoder.mediaCodec.stop();
                    } else {
                        if (codecEncoder.forceStop) {
                            DebugFlags.debug(codecEncoder.tag, "mMediaCodec.stop()");
                            codecEncoder.mediaCodec.stop();
                        } else {
                            DebugFlags.debug(codecEncoder.tag, "mMediaCodec.flush()");
                            codecEncoder.mediaCodec.flush();
                            codecEncoder.codecReset = true;
                        }
                    }
                }
                // The stop callback runs before any state change, in every branch.
                onStopped.run();
                EncoderState previousState = codecEncoder.state;
                // A release requested during the stop wins. The encoder is released, and it
                // neither resets nor returns to CONFIGURED.
                if (previousState == EncoderState.PENDING_RELEASE) {
                    codecEncoder.release();
                    return;
                }
                if (!codecEncoder.codecReset) {
                    codecEncoder.resetCodec();
                }
                // Every other state ends CONFIGURED. If a start was requested during the stop, the
                // encoder restarts. For example, PENDING_START_PAUSED goes to CONFIGURED, then
                // start(), then pause().
                codecEncoder.setState(EncoderState.CONFIGURED);
                if (previousState == EncoderState.PENDING_START || previousState == EncoderState.PENDING_START_PAUSED) {
                    codecEncoder.start();
                    if (previousState == EncoderState.PENDING_START_PAUSED) {
                        codecEncoder.pause();
                        return;
                    }
                    return;
                }
                return;
            case 11:
                StateObservable stateObservable = (StateObservable) arg1;
                StateObserver observer = (StateObserver) arg2;
                Executor executor = (Executor) arg3;
                // A null observer or executor throws before anything is stored.
                stateObservable.observers.put(Objects.requireNonNull(observer), Objects.requireNonNull(executor));
                // A new observer at once gets the current value on its own executor, so it does
                // not wait for the next change.
                executor.execute(new TaskRunnable(26, observer, stateObservable.currentValue));
                break;
            case 12:
                EncoderCallbackDispatcher callbackDispatcher = (EncoderCallbackDispatcher) arg1;
                Executor callbackExecutor = (Executor) arg2;
                EncoderCallback callback = (EncoderCallback) arg3;
                CodecEncoder ownerEncoder = callbackDispatcher.encoder;
                // While the owning encoder is in ERROR, nothing is posted and the callback never
                // runs.
                if (ownerEncoder.state != EncoderState.ERROR) {
                    try {
                        callbackExecutor.execute(new CallbackRunnable(callback, 1));
                        break;
                    } catch (RejectedExecutionException rejected) {
                        DebugFlags.error(ownerEncoder.tag, "Unable to post to the supplied executor.", rejected);
                        break;
                    }
                } else {
                    return;
                }
            case 13:
                SessionCallback sessionCallback = (SessionCallback) arg1;
                String sessionId = (String) arg2;
                TrackInfo trackInfo = (TrackInfo) arg3;
                // Each run overwrites the session id with this callback's value.
                PlaybackSession session = (PlaybackSession) sessionCallback.sessionRef.value;
                PlaybackController controller = session.controller;
                session.sessionId = sessionId;
                TrackFormat format = trackInfo.getFormat();
                // With a null format no registry entry is written and dirty is left as it was, but
                // update() still runs.
                if (format != null) {
                    TrackState trackState = controller.trackState;
                    trackState.registry.entries.put(trackInfo.getId(), format);
                    controller.dirty = true;
                }
                controller.update();
                break;
            case 14:
                FrameRenderer frameRenderer = (FrameRenderer) arg1;
                FrameListener frameListener = (FrameListener) arg2;
                FrameInfo frameInfo = (FrameInfo) arg3;
                // Throws NullPointerException if the renderer has no surface yet, so the listener
                // is never called without one.
                frameListener.onFrame(new FrameEvent(frameInfo, Objects.requireNonNull(frameRenderer.surface)));
                break;
            case 15:
                ((CaptureCallbackHolder) arg1).onCompleted(CaptureConverter.convert((CaptureConfig) arg2), (CaptureResultInfo) arg3);
                break;
            default:
                ((CaptureCallbackHolder) arg1).onFailed(CaptureConverter.convert((CaptureConfig) arg2), (CaptureFailure) arg3);
                break;
        }
    }
}
