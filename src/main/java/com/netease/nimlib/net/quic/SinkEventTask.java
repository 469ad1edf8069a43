/*
 * Runs a native close or fail callback on the event loop, handing the connection id, reporter and
 * error to handleClose or handleFail.
 */
package com.netease.nimlib.net.quic;

import com.netease.nimlib.quic.QuicError;
import com.netease.nimlib.report.QuicPathReporter;

/**
 * close/fail 回调共用：kind 0 = onClose，其他 = onFail。
 */
final class SinkEventTask implements Runnable {
    private final int kind;
    private final QuicChannelSink sink;
    private final int connId;
    private final QuicPathReporter reporter;
    /**
     * May be null; the handlers pass it to describeError, which formats null as UNKNOWN(-1).
     */
    private final QuicError error;

    SinkEventTask(QuicChannelSink sink, int connId, QuicPathReporter reporter, QuicError error, int kind) {
        this.kind = kind;
        this.sink = sink;
        this.connId = connId;
        this.reporter = reporter;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                sink.handleClose(this.connId, this.reporter, this.error);
                return;
            default:
                sink.handleFail(this.connId, this.reporter, this.error);
                return;
        }
    }
}
