/*
 * Upload task whose lifecycle is one atomic state: 0 idle, 1 started, 2 cancelled. Both execute
 * and dispatchCallback try the move from idle to started, so at most one of them notifies. The
 * callback always receives the file parameter given at construction. Upload details are filled in
 * through setters before the manager reads them.
 */
package com.netease.nimlib.biz.fcs;

import com.netease.nimlib.net.transfer.upload.ResultCallback;
import com.netease.nimlib.net.transfer.upload.task.UploadTaskBase;

import java.util.concurrent.atomic.AtomicInteger;

public class HighAvailableUploadTask extends UploadTaskBase implements FcsUploadTask {

    // 0 = idle, 1 = started, 2 = cancelled
    private final AtomicInteger state = new AtomicInteger(0);
    private ResultCallback<Object> uploadCallback;
    private long taskId = 0;
    private Object fileParam = null;

    private String filePath;
    private String mimeType;
    private boolean forceUpload;
    private String md5;
    private int timeout;

    public HighAvailableUploadTask(Object fileParam, ResultCallback<Object> uploadCallback) {
        // The base class gets null for both arguments; this task keeps its own callback and file
        // parameter instead.
        super(null, null);
        this.fileParam = fileParam;
        this.uploadCallback = uploadCallback;
    }

    private void notifyCallback() {
        if (uploadCallback != null) {
            uploadCallback.onResult(fileParam);
        }
    }

    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public boolean isForceUpload() {
        return forceUpload;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void run() {
        // do nothing
    }

    @Override
    public void execute() {
        // Only the first move out of idle continues. A task that is started or cancelled returns
        // without uploading or notifying.
        if (!tryStart()) {
            return;
        }
        try {
            HighAvailableManager.getManager().startUpload(this);
        } finally {
            // The callback fires once startUpload returns or throws, so a failing upload still
            // notifies before the exception propagates.
            notifyCallback();
        }
    }

    @Override
    public boolean isDone() {
        // True only in the started state, so a cancelled task reports not done.
        return state.get() == 1;
    }

    public boolean markCancelled() {
        // Cancellation succeeds only from idle. It returns false when the task has already started
        // or was already cancelled.
        return state.compareAndSet(0, 2);
    }

    public boolean tryStart() {
        return state.compareAndSet(0, 1);
    }

    public void dispatchCallback() {
        // Notifies without uploading if the task is still idle. After markCancelled, the state is
        // 2, so neither this nor execute notifies.
        if (tryStart()) {
            notifyCallback();
        }
    }

    @Override
    public String toString() {
        return "HighAvailableUploadTask{" +
                "uploadCallback=" + uploadCallback +
                ", taskId=" + taskId +
                ", fileParam=" + fileParam +
                '}';
    }

    @Override
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUploadInfo(String mimeType, boolean forceUpload, String md5, int timeout) {
        this.mimeType = mimeType;
        this.forceUpload = forceUpload;
        this.md5 = md5;
        this.timeout = timeout;
    }
}
