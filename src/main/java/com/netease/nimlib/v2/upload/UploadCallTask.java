package com.netease.nimlib.v2.upload;

import com.netease.nimlib.net.upload2.UploadListener;
import com.netease.nimlib.net.upload2.UploadListenerDispatcher;
import com.netease.nimlib.v2.nos.task.UploadTask;

/**
 * One queued upload: runs its task on the upload executor and tells every listener added to it
 * of the progress and, once, of the end.
 */
public class UploadCallTask extends UploadListenerDispatcher implements Runnable {

    private final UploadTask task;

    public UploadCallTask(UploadTask task, UploadListener callback) {
        super(callback);
        this.task = task;
    }

    @Override
    public void run() {
        task.run(this);
    }

    /**
     * Stops the upload before its next chunk; the listeners are told it was cancelled.
     */
    public void cancel() {
        task.cancel();
    }
}
