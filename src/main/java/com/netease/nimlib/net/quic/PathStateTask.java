/*
 * Carries one native path callback onto the event loop. The first constructor queues a path-state
 * report and the second a path-probe request. run then hands the stored connection id, reporter
 * and payload to the matching QuicChannelSink handler.
 */
package com.netease.nimlib.net.quic;

import com.netease.nimlib.quic.QuicPathStateInfo;
import com.netease.nimlib.report.QuicPathReporter;

/**
 * onPathState 和 onPathProbe 共用：kind 0 = onPathState，kind 1 = onPathProbe。
 */
final class PathStateTask implements Runnable {
    private final int kind;
    private final QuicChannelSink sink;
    private final int connId;
    private final QuicPathReporter reporter;
    /**
     * Holds a QuicPathStateInfo when kind is 0 and a ConnectionEventListener otherwise. run casts
     * it by kind, so each constructor must keep the kind and payload type paired.
     */
    private final Object payload;

    PathStateTask(QuicChannelSink sink, QuicPathStateInfo stateInfo, QuicPathReporter reporter, int connId) {
        this.kind = 0;
        this.sink = sink;
        this.payload = stateInfo;
        this.reporter = reporter;
        this.connId = connId;
    }

    PathStateTask(QuicChannelSink sink, int connId, QuicPathReporter reporter, ConnectionEventListener listener) {
        this.kind = 1;
        this.sink = sink;
        this.connId = connId;
        this.reporter = reporter;
        this.payload = listener;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                QuicPathStateInfo stateInfo = (QuicPathStateInfo) payload;
                sink.handlePathState(stateInfo, this.reporter, this.connId);
                return;
            // Any kind other than 0 is handled as a probe. Only the two constructors set kind, to
            // 0 or 1.
            default:
                ConnectionEventListener listener = (ConnectionEventListener) payload;
                sink.handlePathProbe(this.connId, this.reporter, listener);
                return;
        }
    }
}
