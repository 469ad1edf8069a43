package com.netease.nimlib.v2.nos.task;

/**
 * The caller's hold on its current upload: cancelling it stops the upload before its next chunk;
 * what was uploaded stays in the upload cache, so the same file goes on from there next time.
 */
public class UploadHandle {

    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
