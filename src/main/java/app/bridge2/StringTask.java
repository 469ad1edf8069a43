/*
 * Runs one id-based MainActivity job for a Flutter call, passing the activity, the text and the
 * callback. Mode 0 reads a gallery file, mode 1 encodes an avatar, and any other mode encodes a
 * photo as PNG.
 */
package app.bridge2;

import app.ns.MainActivity;

import io.flutter.plugin.common.MethodChannel;

public final class StringTask implements Runnable {
    public final int mode;
    public final String text;
    public final MainActivity activity;
    public final MethodChannel.Result callback;
    /**
     * The three-argument form always uses mode 0, the gallery file read.
     */
    public StringTask(MainActivity activity,String text,MethodChannel.Result callback){
        this.mode = 0;
        this.activity = activity;
        this.text = text;
        this.callback = callback;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity owner = this.activity;
                String value = this.text;
                MethodChannel.Result result = this.callback;
                MainActivity.readGalleryFileById(owner, value, result);
                break;
            case 1:
                owner = this.activity;
                result = this.callback;
                String input = this.text;
                MainActivity.encodeAvatarFromIdTask(owner, input, result);
                break;
            default:
                owner = this.activity;
                result = this.callback;
                input = this.text;
                MainActivity.encodePhotoPngById(owner, input, result);
        }

    }

    /**
     * Argument order differs here: mode comes before the callback, while ByteArrayTask and
     * ErrorTask take mode last.
     */
    public StringTask(MainActivity activity, String text,int mode, MethodChannel.Result callback) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
        this.callback = callback;
    }
}
