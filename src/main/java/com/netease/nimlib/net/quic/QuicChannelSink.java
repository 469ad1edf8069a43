/*
 * Receives callbacks from the native QUIC client and turns them into channel, listener and
 * reporter actions. Connection callbacks are wrapped in a lambda or a small task object and posted
 * to the channel's event loop. There the handle methods first check that the connection id is
 * still current. Only then do they touch the pipeline, the listener or the shared resume cache.
 * onLogs and the metrics callbacks run on the calling thread and only log, build a context or
 * forward to the LinkMetricsReporter. onPathProbe reports the request first, then reports a skip
 * if the event loop refuses the task.
 */
package com.netease.nimlib.net.quic;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.quic.LinkMetricsEventContext;
import com.netease.nimlib.quic.QuicError;
import com.netease.nimlib.quic.QuicPathStateInfo;
import com.netease.nimlib.quic.QuicSessionResumeInfo;
import com.netease.nimlib.quic.QuicSink;
import com.netease.nimlib.quic.SessionResumeCache;
import com.netease.nimlib.report.QuicPathReporter;

import java.nio.ByteBuffer;
import java.util.concurrent.RejectedExecutionException;

/**
 * 把 native 回调切回 event loop，再交给对应的处理方法。
 */
class QuicChannelSink implements QuicSink {
    final QuicChannel channel;
    final ConnectionEventListener listener;
    final QuicPathReporter reporter;
    /**
     * The same cache instance that QuicConnection was built with. handleSessionResume writes
     * resume info for the current connection into it.
     */
    final SessionResumeCache resumeCache;

    QuicChannelSink(QuicChannel channel, ConnectionEventListener listener, QuicPathReporter reporter, SessionResumeCache resumeCache) {
        this.channel = channel;
        this.listener = listener;
        this.reporter = reporter;
        this.resumeCache = resumeCache;
    }

    @Override
    public void onHandshake(int connId, int mode) {
        channel.executeOnEventLoop(() -> handleHandshake(connId, reporter, mode));
    }

    @Override
    public void onLogs(String log) {
        // A failure inside Logger2.d is caught and logged as an error instead of reaching the
        // native caller.
        try {
            Logger2.d("QuicChannel", log);
        } catch (Throwable e) {
            Logger2.e("QuicChannel", "onLogs Exception", e);
        }
    }

    @Override
    public void onMessage(int connId, byte[] data) {
        // Kind 0 routes the raw bytes to handleMessage.
        channel.executeOnEventLoop(new SinkDataTask(this, connId, data, 0));
    }

    @Override
    public void onOpen(int connId) {
        // Kind 1 routes to handleOpen, with the listener carried as the payload.
        channel.executeOnEventLoop(new SinkDataTask(this, connId, this.listener, 1));
    }

    @Override
    public void onSessionResumeInfoEx(int connId, QuicSessionResumeInfo resumeInfo) {
        channel.executeOnEventLoop(() -> handleSessionResume(resumeInfo, reporter, connId, resumeCache));
    }

    @Override
    public void onPathState(int connId, QuicPathStateInfo stateInfo) {
        channel.executeOnEventLoop(new PathStateTask(this, stateInfo, reporter, connId));
    }

    @Override
    public void onFail(int connId, QuicError error) {
        // Kind 1 selects handleFail. onClose below uses kind 0 for handleClose.
        channel.executeOnEventLoop(new SinkEventTask(this, connId, reporter, error, 1));
    }

    @Override
    public void onClose(int connId, QuicError error) {
        channel.executeOnEventLoop(new SinkEventTask(this, connId, reporter, error, 0));
    }

    @Override
    public void onPathProbe(int connId) {
        // Reported on the callback thread before scheduling, so a request is recorded even when it
        // is later skipped.
        reporter.reportProbeRequested(channel.getReportContext(connId));
        try {
            // Calls execute directly, instead of executeOnEventLoop, so a refusal can be caught
            // and reported with its reason.
            channel.eventLoop().execute(new PathStateTask(this, connId, reporter, listener));
        } catch (RejectedExecutionException e) {
            reporter.reportSkipped(channel.getReportContext(connId), "event_loop_rejected");
            Logger2.e("QuicChannel", "path probe event loop rejected");
        } catch (Throwable e) {
            // Any other failure is reported as event_loop_error, and only the exception class name
            // is logged.
            reporter.reportSkipped(channel.getReportContext(connId), "event_loop_error");
            Logger2.e("QuicChannel", new StringBuilder().append("path probe event loop failed, cause=").append(e.getClass().getSimpleName()).toString());
        }
    }

    /**
     * 为 native 指标回调提供上报上下文；没有服务器地址时返回 null。
     */
    @Override
    public LinkMetricsEventContext provideMetricsContext(long linkId, String eventType, int connId, long ts) {
        // Any exception while building the context yields null instead of being thrown back into
        // native code.
        try {
            // 使用构造时记录的 serverAddress 构建统计上下文。
            String server = channel.serverAddress;
            // An empty address is treated the same as a missing one.
            if (server == null || server.isEmpty()) return null;
            return new LinkMetricsEventContext(server, channel.appStateProvider.isAppInBackground());
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void onConnectOutcomeMetrics(long linkId, LinkMetricsEventContext ctx, int connId, long ts, long tMs, boolean ok, int attempt, int maxAttempt, boolean resumeAttempted, boolean earlyDataAttempted, long resumeInfoAgeMs, String resumeInfoAgeBucket, int errorCode, String errorClass, String mode) {
        try { Logger2.d("QuicChannel", "onMetrics eventType=connect_outcome"); } catch (Throwable ignored) {}
        // The debug log is wrapped so that only the reporter call can throw back to the native
        // caller. The same pattern applies to the three metrics methods below.
        channel.statistics.reportConnectOutcome(ctx, connId, ts, tMs, ok, attempt, maxAttempt, resumeAttempted, earlyDataAttempted, resumeInfoAgeMs, resumeInfoAgeBucket, errorCode, errorClass, mode);
    }

    @Override
    public void onConnectReadyMetrics(long linkId, LinkMetricsEventContext ctx, int connId, long ts, long tMs, boolean ok, String mode, int alpnLen, String alpn, String httpName) {
        try { Logger2.d("QuicChannel", "onMetrics eventType=connect_ready"); } catch (Throwable ignored) {}
        channel.statistics.reportConnectReady(ctx, connId, ts, tMs, ok, mode, alpnLen, alpn, httpName);
    }

    @Override
    public void onConnectionEndMetrics(long linkId, LinkMetricsEventContext ctx, int connId, long ts, long tMs, boolean ok, int code, String msg, int msgLen) {
        try { Logger2.d("QuicChannel", "onMetrics eventType=connection_end"); } catch (Throwable ignored) {}
        channel.statistics.reportConnectionEnd(ctx, connId, ts, tMs, ok, code, msg, msgLen);
    }

    @Override
    public void onPathMigrationMetrics(long linkId, LinkMetricsEventContext ctx, int connId, long ts, long tMs, boolean ok, int cause, int pathOpenIdLen, long failureToChangeMs, int msgLen, String mode, int markerLen) {
        try { Logger2.d("QuicChannel", "onMetrics eventType=path_migration"); } catch (Throwable ignored) {}
        channel.statistics.reportPathMigration(ctx, connId, ts, tMs, ok, cause, pathOpenIdLen, failureToChangeMs, msgLen, mode, markerLen);
    }

    void handleOpen(int connId, ConnectionEventListener listener) {
        // activate returns false for a stale id. The check comes before channelActive so that an
        // old connection's late open cannot mark the channel active.
        if (!channel.connection.activate(connId)) {
            Logger2.e("QuicChannel", "ignore stale onOpen, connId=" + connId);
            return;
        }

        Logger2.d("QuicChannel", "onOpen " + connId);
        // The pipeline is notified before the optional listener.
        channel.pipeline().fireChannelActive();
        if (listener != null) {
            listener.onOpenEvent(connId);
        }
    }

    void handleFail(int connId, QuicPathReporter reporter, QuicError error) {
        if (!channel.isCurrentConnId(connId)) {
            return;
        }

        // The report is tagged "fail" here and "close" in handleClose. failWithReason then fires
        // an exception with the formatted error and closes the channel.
        reporter.reportPathMigrationClose(channel.getReportContext(connId), error, "fail");
        Logger2.e("QuicChannel", new StringBuilder().append("onFail ").append(connId).append(" ").append(QuicChannel.describeError(error)).toString());
        channel.failWithReason(QuicChannel.describeError(error));
    }

    void handleClose(int connId, QuicPathReporter reporter, QuicError error) {
        if (!channel.isCurrentConnId(connId)) {
            return;
        }

        reporter.reportPathMigrationClose(channel.getReportContext(connId), error, "close");
        Logger2.d("QuicChannel", new StringBuilder().append("onClose ").append(connId).append(" ").append(QuicChannel.describeError(error)).toString());
        // Unlike handleFail, no exception event is fired; the channel only goes through its normal
        // close.
        channel.close();
    }

    void handleHandshake(int connId, QuicPathReporter reporter, int mode) {
        if (!channel.isCurrentConnId(connId)) {
            return;
        }

        // The handshake only reports the mode as received and logs it; it has no pipeline effect.
        reporter.reportNativeResume(channel.getReportContext(connId), mode);
        Logger2.d("QuicChannel", "onHandshake " + connId + " " + mode);
    }

    void handleMessage(int connId, byte[] data) {
        if (this.channel.isCurrentConnId(connId)) {
            // Null data is dropped without logging.
            if (data != null) {
                try {
                    Logger2.i("QuicChannel", new StringBuilder().append("onMessage ").append(connId).append(" ").append(data.length).toString());
                    // Copies the bytes into a heap buffer of exactly that size and flips it. A
                    // 12-byte message, for example, reaches the pipeline with position 0 and limit
                    // 12.
                    ByteBuffer buffer = ByteBuffer.allocate(data.length);
                    buffer.put(data).flip();
                    this.channel.pipeline.fireChannelRead(buffer);
                    this.channel.pipeline.fireChannelReadComplete();
                } catch (Exception ex) {
                    // Because notify is false, the channel closes here only if it is active and
                    // the exception is an IOException.
                    this.channel.handleError(ex, false);
                }

            }
        }
    }

    void handleSessionResume(QuicSessionResumeInfo resumeInfo, QuicPathReporter reporter, int connId, SessionResumeCache cache) {
        // Null info is reported as empty and not stored. A stale id is reported with no context.
        // Only the current connection's info reaches the cache.
        if (resumeInfo == null) {
            reporter.reportSessionReceived(null, true, false, "missing_resume_info");
            return;
        }

        if (!channel.isCurrentConnId(connId)) {
            reporter.reportSessionReceived(null, resumeInfo.isEmpty(), false, "stale_conn_id");
            return;
        }

        // Stored even when isEmpty is true; the report records that flag alongside the write.
        cache.setResumeInfo(resumeInfo);
        // 上报恢复信息已写入缓存。
        reporter.reportSessionReceived(channel.getReportContext(connId), resumeInfo.isEmpty(), true, "none");

        Logger2.d(
                "QuicChannel",
                new StringBuilder().append("onSessionResumeInfoEx ").append(connId)
                        .append(", empty=").append(resumeInfo.isEmpty()).toString()
        );
    }

    void handlePathState(QuicPathStateInfo stateInfo, QuicPathReporter reporter, int connId) {
        if (stateInfo == null) {
            // Same check order as handleSessionResume: missing info first, then a stale id, each
            // reported with a null context and a failure reason.
            reporter.reportPathState(null, null, false, "missing_state_info");
            return;
        }

        if (!channel.isCurrentConnId(connId)) {
            reporter.reportPathState(null, stateInfo, false, "stale_conn_id");
            return;
        }

        // An accepted state carries the current connection's report context and the reason
        // "native_callback".
        reporter.reportPathState(channel.getReportContext(connId), stateInfo, true, "native_callback");
        Logger2.d("QuicChannel", new StringBuilder()
                .append("onPathState ").append(connId)
                .append(", state=").append(stateInfo.getState())
                .append(", reason=").append(stateInfo.getReason())
                .append(", probeCount=").append(stateInfo.getProbeCount())
                .append(", timeoutMs=").append(stateInfo.getTimeoutMs())
                .toString());
    }

    void handlePathProbe(int connId, QuicPathReporter reporter, ConnectionEventListener listener) {
        if (!channel.isCurrentConnId(connId)) {
            reporter.reportSkipped(null, "stale_conn_id");
            return;
        }

        // Without a listener the probe is reported as skipped with the current context.
        if (listener == null) {
            reporter.reportSkipped(channel.getReportContext(connId), "missing_callback");
            return;
        }

        try {
            // The listener gets this channel and the id. Any throwable is caught and reported, so
            // it does not propagate into the event loop.
            listener.onConnectionEvent(this.channel, connId);
        } catch (Throwable throwable) {
            reporter.reportSkipped(channel.getReportContext(connId), "callback_exception");
            Logger2.e("QuicChannel", new StringBuilder().append("path probe callback failed, cause=").append(throwable.getClass().getSimpleName()).toString());
        }
    }
}
