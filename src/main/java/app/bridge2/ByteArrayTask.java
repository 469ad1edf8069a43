/*
 * Hands a byte array, the activity and the Flutter callback to one of two MainActivity statics.
 * Mode 0 goes to decodeBitmapBytesTask and every other mode goes to encodeTwoSizesTask.
 */
package app.bridge2;

import app.ns.MainActivity;

import io.flutter.plugin.common.MethodChannel;

public final class ByteArrayTask implements Runnable {
    public final int mode;
    public final byte[] bytes;
    public final MainActivity activity;
    public final MethodChannel.Result callback;
    /**
     * Mode is the last argument here, and any non-zero value selects the two-size encode.
     */
    public ByteArrayTask(byte[] bytes,MainActivity activity, MethodChannel.Result callback,int mode){
        this.mode = mode;
        this.bytes = bytes;
        this.activity = activity;
        this.callback = callback;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity owner = this.activity;
                MethodChannel.Result result = this.callback;
                MainActivity.decodeBitmapBytesTask(this.bytes, owner, result);
                break;
            default:
                owner = this.activity;
                result = this.callback;
                MainActivity.encodeTwoSizesTask(this.bytes, owner, result);
        }

    }
}
