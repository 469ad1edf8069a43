package app.bridge2;

import app.ns.MainActivity;

import kotlin.jvm.functions.Function1;

import io.flutter.plugin.common.MethodChannel;

public final class ErrorResultFunction implements Function1<Object, Object> {
    public final int mode;
    public final Exception error;
    public ErrorResultFunction(int mode, Exception error){

        this.mode = mode;
        this.error = error;
    }

    /**
     * param must be a MethodChannel.Result or the cast throws. Mode 0 uses replyErrorResult; any
     * other mode uses the picker variant.
     */
    public final Object invoke(Object param) {
        switch (this.mode) {
            case 0:
                return MainActivity.replyErrorResult(this.error, (MethodChannel.Result) param);
            default:
                return MainActivity.replyPickerErrorResult(this.error, (MethodChannel.Result) param);
        }

    }
}
