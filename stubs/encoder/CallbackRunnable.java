// Stand-in for CameraX's merged encoder-callback runnables (renamed encoder.CallbackRunnable): kind
// picks the body. The callers make kind 1: tell the callback encoding started.
package encoder;

public final class CallbackRunnable implements Runnable {
    private final EncoderCallback callback;
    private final int kind;

    public CallbackRunnable(EncoderCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            callback.onStarted();
        }
    }
}
