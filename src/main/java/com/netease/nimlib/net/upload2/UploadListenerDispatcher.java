/*
 * Fans one upload's callbacks out to several listeners and delivers only the first terminal event
 * (success, error or cancel), exactly once. A volatile finished flag gates everything: progress is
 * dropped after finish, and registration, synchronized with the finish check, fails once finished,
 * so no listener joins after the terminal event is dispatched. The copy-on-write list lets
 * callbacks iterate while other threads add listeners.
 */
package com.netease.nimlib.net.upload2;

import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class UploadListenerDispatcher
implements UploadListener
{
    private final CopyOnWriteArrayList<UploadListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean finished;

    public UploadListenerDispatcher(UploadListener listener) {
        this.finished = false;
        // Initial listener goes through the same path, so it is always registered.
        addListener(listener);
    }

    public void addListener(UploadListener uploadListener) {
        // The boolean result is discarded, so a late add is silently dropped; callers needing to
        // know use tryAddListener.
        tryAddListener(uploadListener);
    }

    public synchronized boolean tryAddListener(UploadListener uploadListener) {
        if (this.finished) return false;

        this.listeners.add(uploadListener);
        return true;
    }

    @Override
    public void onProgress(Object object, long l, long l2) {
        if (this.finished) return;

        // The list only grows here, so indexes below the captured size stay valid; listeners added
        // mid-loop wait for the next event.
        int size = this.listeners.size();
        for (int i = 0; i < size; i++) {
            UploadListener uploadListener = this.listeners.get(i);
            uploadListener.onProgress(object, l, l2);
        }
    }

    /**
     * Synchronized check-and-set, so concurrent terminal events cannot both pass.
     */
    private synchronized boolean markFinished() {
        // Returns true if first time finished, otherwise false.
        if (!this.finished) {
            this.finished = true;
            return true;
        }
        return false;
    }

    @Override
    public void onSuccess(Object object, String string2) {
        // A later success, error or cancel returns here without notifying anyone.
        if (!markFinished())
            return;

        setFinished();
        // No adds can succeed after markFinished, so this snapshot holds every registered
        // listener; a listener that throws stops delivery to those after it.
        for (UploadListener uploadListener : this.listeners)
        {
            uploadListener.onSuccess(object, string2);
        }
    }

    @Override
    public void onError(Object object, int n, HAvailableFCSErrorCode hAvailableFCSErrorCode, String string, Throwable throwable) {
        if (!markFinished())
            return;

        setFinished();
        for (UploadListener uploadListener : this.listeners)
        {
            uploadListener.onError(object, n, hAvailableFCSErrorCode, string, throwable);
        }
    }

    @Override
    public void onCancel(Object object) {
        if (!markFinished())
            return;

        setFinished();
        for (UploadListener uploadListener : this.listeners)
        {
            uploadListener.onCancel(object);
        }
    }

    public synchronized void setFinished() {
        this.finished = true;
    }
}
