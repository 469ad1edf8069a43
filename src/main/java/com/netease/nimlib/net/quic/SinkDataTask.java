/*
 * Runs a native onMessage or onOpen callback on the event loop, passing the stored connection id
 * and payload to handleMessage or handleOpen.
 */
package com.netease.nimlib.net.quic;

/**
 * onMessage（byte[]）和 onOpen（listener）共用。
 * kind 0 = onMessage，其他 = onOpen。
 */
final class SinkDataTask implements Runnable {
    private final int kind;
    private final QuicChannelSink sink;
    private final int connId;
    /**
     * Holds a byte array for kind 0 and a ConnectionEventListener for any other kind. run casts it
     * by kind, so callers must keep the two matched.
     */
    private final Object payload;

    SinkDataTask(QuicChannelSink sink, int connId, Object payload, int kind) {
        this.kind = kind;
        this.sink = sink;
        this.connId = connId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                byte[] data = (byte[]) payload;
                sink.handleMessage(this.connId, data);
                return;
            default:
                ConnectionEventListener listener = (ConnectionEventListener) payload;
                sink.handleOpen(this.connId, listener);
                return;
        }
    }
}
