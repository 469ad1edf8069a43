package app.bridge2;

import app.ns.MainActivity;

import methods.MethodResult;

public final class ByteArrayTask implements Runnable {
    public final int mode;
    public final byte[] bytes;
    public final MainActivity activity;
    public final MethodResult callback;
    /**
     * mode is read only by run. The array is passed on exactly as given.
     */
    public ByteArrayTask(byte[] bytes,MainActivity activity, MethodResult callback,int mode){
        this.mode = mode;
        this.bytes = bytes;
        this.activity = activity;
        this.callback = callback;
    }

    public final void run() {
        // Mode 0 decodes the bytes. Every other value, not only 1, runs encodeTwoSizesTask.
        switch (this.mode) {
            case 0:
                MainActivity owner = this.activity;
                MethodResult result = this.callback;
                MainActivity.decodeBitmapBytesTask(this.bytes, owner, result);
                break;
            default:
                owner = this.activity;
                result = this.callback;
                MainActivity.encodeTwoSizesTask(this.bytes, owner, result);
        }

    }
}
