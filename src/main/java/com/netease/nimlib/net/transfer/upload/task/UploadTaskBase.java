package com.netease.nimlib.net.transfer.upload.task;

/**
 * An upload task: run by an executor, or executed in place; done once its work has started.
 */
public abstract class UploadTaskBase implements Runnable {

    protected final String filePath;
    protected final Object tag;

    protected UploadTaskBase(String filePath, Object tag) {
        this.filePath = filePath;
        this.tag = tag;
    }

    public abstract void execute();

    public abstract boolean isDone();
}
