/*
 * Holds a download's file, URL and listener, all fixed when the task is built, plus a cancel flag.
 */
package com.netease.nimlib.net.transfer.download;

/**
 * One download: the file it writes, the URL it reads and its listener.
 */
public class TransferTask {
    protected final String file;
    protected final String url;
    protected final TransferListener listener;
    /**
     * Volatile so that cancel() on one thread is seen by another thread polling isCanceled();
     * nothing clears it.
     */
    private volatile boolean canceled;

    public TransferTask(String file, String url, TransferListener listener) {
        this.file = file;
        this.url = url;
        this.listener = listener;
    }

    public String getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    public TransferListener getListener() {
        return listener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }
}
