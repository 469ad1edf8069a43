/*
 * Maps each mode to the MainActivity reply helper for one failure kind, so a worker can post one
 * Runnable that reports the error. The callback and exception are fixed at construction and
 * forwarded unchanged, exception first.
 */
package app.bridge2;

import app.ns.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Runnable wrapper that delivers one error to a MethodChannel.Result through the MainActivity reply
 * helper chosen by mode.
 */
public final class ErrorTask implements Runnable {
    public final int mode;
    public final MethodChannel.Result callback;
    public final Exception error;
    /**
     * Mode comes last here, after the callback and the error.
     */
    public ErrorTask(MethodChannel.Result callback, Exception error, int mode){
        this.mode = mode;
        this.callback = callback;
        this.error = error;
    }


    public final void run() {
        // Mode 0 reports a PNG encoding failure and mode 1 a PNG failure. Modes 2 to 7 report
        // gallery, picker, bytes, save, read and thumbnail failures in turn. Any other value,
        // negatives included, reports a hash failure.
        switch (this.mode) {
            case 0:
                MethodChannel.Result result = this.callback;
                Exception cause = this.error;
                MainActivity.replyPngEncodeError(cause, result);
                break;
            case 1:
                MethodChannel.Result reply = this.callback;
                Exception failure = this.error;
                MainActivity.replyPngError(failure, reply);
                break;
            case 2:
                result = this.callback;
                cause = this.error;
                MainActivity.replyGalleryError(cause, result);
                break;
            case 3:
                result = this.callback;
                cause = this.error;
                MainActivity.replyPickerError(cause, result);
                break;
            case 4:
                reply = this.callback;
                failure = this.error;
                MainActivity.replyBytesError(failure, reply);
                break;
            case 5:
                reply = this.callback;
                failure = this.error;
                MainActivity.replySaveError(failure, reply);
                break;
            case 6:
                result = this.callback;
                failure = this.error;
                MainActivity.replyReadError(failure, result);
                break;
            case 7:
                reply = this.callback;
                failure = this.error;
                MainActivity.replyThumbError(failure, reply);
                break;
            default:
                reply = this.callback;
                failure = this.error;
                MainActivity.replyHashError(failure, reply);
                // This return ends run just as a break would.
                return;
        }

    }
}
