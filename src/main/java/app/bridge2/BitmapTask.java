/*
 * Runs one image job for a Flutter call, chosen by mode. Mode 0 reports PNG info and mode 1
 * reports PNG size for a byte range. Any other mode lists photos for an activity. The data field
 * holds either the byte array or the activity, matching the mode, and run casts it accordingly.
 */
package app.bridge2;

import app.ns.MainActivity;

import io.flutter.plugin.common.MethodChannel;

public final class BitmapTask implements Runnable {
    public final int mode;
    public final MethodChannel.Result callback;
    public final Object data;
    public final int offset;
    public final int length;
    /**
     * The activity form fixes mode 2, so run takes the photo-listing branch and passes offset and
     * length on as its start and size.
     */
    public BitmapTask(MainActivity activity, int offset, int length, MethodChannel.Result callback){
        this.mode =2;
        this.callback = callback;
        this.data = activity;
        this.offset = offset;
        this.length = length;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                byte[] bytes = (byte[])this.data;
                int start = this.offset;
                int size = this.length;
                MainActivity.replyPngInfo(this.callback, bytes, start, size);
                break;
            case 1:
                bytes = (byte[])this.data;
                start = this.offset;
                size = this.length;
                MainActivity.replyPngSize(this.callback, bytes, start, size);
                break;
            default:
                MethodChannel.Result result = this.callback;
                MainActivity activity = (MainActivity) this.data;
                size = this.length;
                start = this.offset;
                MainActivity.listPhotosTask(activity, start, size, result);
        }

    }

    /**
     * The byte form needs mode 0 or 1. Any other mode makes run cast the byte array to
     * MainActivity, which throws ClassCastException.
     */
    public BitmapTask(MethodChannel.Result callback, byte[] data,int offset ,int length, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
