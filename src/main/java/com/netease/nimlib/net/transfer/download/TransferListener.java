/*
 * Callbacks for a TransferTask: progress as current and total bytes, then success or a failure
 * code.
 */
package com.netease.nimlib.net.transfer.download;

/**
 * Listens to one download.
 */
public interface TransferListener {

    void onProgress(TransferTask task, long current, long total);

    void onSuccess(TransferTask task);

    void onFail(TransferTask task, int code);
}
