/*
 * Upload task that hands itself to an FcsManager and then gives a result fixed at
 * construction to a callback. An atomic state lets the request start or be canceled only once.
 * execute() submits the task and then calls back. finishIfIdle() calls back without submitting.
 * cancel() stops both, so the callback fires at most once.
 */
package com.netease.nimlib.v2.highavailable;

import com.netease.nimlib.biz.fcs.FcsManager;
import com.netease.nimlib.biz.fcs.FcsUploadTask;
import com.netease.nimlib.net.transfer.upload.ResultCallback;
import com.netease.nimlib.net.transfer.upload.task.UploadTaskBase;

import java.util.concurrent.atomic.AtomicInteger;

public class PendingRequest extends UploadTaskBase implements FcsUploadTask {

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_CANCELED = 2;

    private FcsManager manager;
    private long elapsed = 0;
    private String tag;
    private String key;
    private boolean sync;
    private String description;
    private int priority;

    private ResultCallback<Object> callback;
    private Object result = null;

    /**
     * The only moves are IDLE to RUNNING and IDLE to CANCELED, and neither later state ever goes
     * back to IDLE.
     */
    private final AtomicInteger state = new AtomicInteger(STATE_IDLE);

    public PendingRequest(FcsManager manager, Object result, ResultCallback<Object> callback) {
        super(null, null);
        this.manager = manager;
        this.result = result;
        this.callback = callback;
    }

    /**
     * Does nothing; all the work happens in execute().
     */
    @Override
    public void run() {
    }

    private void invokeCallback() {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public long getTaskId() {
        return elapsed;
    }

    @Override
    public String getFilePath() {
        return tag;
    }

    @Override
    public String getMimeType() {
        return key;
    }

    @Override
    public boolean isForceUpload() {
        return sync;
    }

    @Override
    public String getMd5() {
        return description;
    }

    @Override
    public int getTimeout() {
        return priority;
    }

    @Override
    public void execute() {
        if (!tryStart()) {
            return;
        }

        // The finally block still delivers the result if submit throws, and the exception then
        // propagates to the caller of execute().
        try {
            manager.startUpload(this);
        } finally {
            invokeCallback();
        }
    }

    @Override
    public boolean isDone() {
        return state.get() == STATE_RUNNING;
    }

    /**
     * Returns false once the request has started, so cancel cannot stop a callback that is already
     * on its way.
     */
    public boolean cancel() {
        return state.compareAndSet(STATE_IDLE, STATE_CANCELED);
    }

    public boolean tryStart() {
        return state.compareAndSet(STATE_IDLE, STATE_RUNNING);
    }

    /**
     * Completes a request that was never executed by delivering the result without submitting.
     * Does nothing after execute() or cancel().
     */
    public void finishIfIdle() {
        if (tryStart()) {
            invokeCallback();
        }
    }

    @Override
    public void setTaskId(long elapsed) {
        this.elapsed = elapsed;
    }

    @Override
    public void setFilePath(String tag) {
        this.tag = tag;
    }


    @Override
    public void setUploadInfo(String key, boolean sync, String description, int priority) {
        this.key = key;
        this.sync = sync;
        this.description = description;
        this.priority = priority;
    }
}
