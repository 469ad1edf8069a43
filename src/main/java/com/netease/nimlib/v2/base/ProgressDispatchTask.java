/*
 * A Runnable holding a progress callback and a value. On run it delivers them through
 * ServiceCallbacks.ProgressForwarder when code is 0, and through ServiceCallbacks.ProgressRelay
 * for any other code.
 */
package com.netease.nimlib.v2.base;

import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;

public final class ProgressDispatchTask implements Runnable {
    public final /* synthetic */ V2NIMProgressCallback callback;
    public final /* synthetic */ int code;
    public final /* synthetic */ int progress;

    /**
     * Arguments come in the order callback, progress value, then selector code.
     */
    public /* synthetic */ ProgressDispatchTask(V2NIMProgressCallback progressCallback, int i, int code) {
        this.code = code;
        this.callback = progressCallback;
        this.progress = i;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                ServiceCallbacks.ProgressForwarder.notifyProgress(this.callback, this.progress);
                return;
            default:
                ServiceCallbacks.ProgressRelay.notifyProgress(this.callback, this.progress);
                return;
        }
    }
}
