/*
 * A transfer task that also holds a progress value, starting at zero. The value is only stored and
 * returned here, never advanced by the task itself.
 */
package com.netease.nimlib.biz.fcs;

import com.netease.nimlib.net.transfer.download.TransferListener;
import com.netease.nimlib.net.transfer.download.TransferTask;

public class FcsDownloadTask extends TransferTask {
    private long progress = 0;

    public FcsDownloadTask(String file, String url, TransferListener callback) {
        super(file, url, callback);
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getProgress() {
        return progress;
    }
}
