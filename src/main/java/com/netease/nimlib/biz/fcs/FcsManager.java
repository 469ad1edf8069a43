/*
 * Declares the file-transfer operations an FCS implementation must supply, and builds
 * listener-facing downloads on top of them. The three public download methods share one private
 * method. It wraps a DownloadListener into a TransferListener over an FcsDownloadTask, tells the
 * listener it started, then hands the task to the abstract downloadFile. startUpload unpacks a
 * prepared FcsUploadTask into uploadFile. The static fetch methods take initialize's answer and
 * pass the download on only when that answer was true.
 */
package com.netease.nimlib.biz.fcs;

import com.netease.nim.highavailable.FCSUploadCallback;
import com.netease.nim.highavailable.enums.HAvailableFCSDownloadType;
import com.netease.nimlib.callback.Callback;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.transfer.download.DownloadListener;
import com.netease.nimlib.net.transfer.download.DownloadRequest;
import com.netease.nimlib.net.transfer.download.TransferListener;
import com.netease.nimlib.net.transfer.download.TransferTask;
import com.netease.nimlib.task.RequestContext;

/**
 * File storage through the high-availability FCS component: initialize for the app key, then
 * download, upload and resolve media URLs.
 */
public abstract class FcsManager {

    public abstract boolean isAvailable();

    public abstract void initialize(Callback<Boolean> callback);

    public abstract boolean isKeyValid(String appKey);

    public abstract void requestVideoCover(RequestContext requestContext, String videoResourceKey, int width, int height);

    public abstract void requestThumbnail(RequestContext requestContext, String fileResourceKey, int width, int height);

    public abstract void downloadFile(HAvailableFCSDownloadType downType, int width, int height, FcsDownloadTask task);

    public abstract void cancelDownload(FcsDownloadTask downloadTask);

    public abstract void uploadFile(String filePath, String mimeType, String bizPath, int timeout, String accid,
                                    boolean needCheckNos, FCSUploadCallback callback, FcsUploadTask uploadTask);

    public abstract void cancelUpload(FcsUploadTask uploadTask);

    public abstract void release();

    public abstract void releaseAppKey(String appKey);

    /**
     * Downloads the whole file at url to path; the listener hears it as a DownloadRequest.
     */
    public DownloadRequest download(String url, String path, DownloadListener listener) {
        // A null type with zero width and height asks downloadFile for the whole file, not a
        // thumbnail or a cover.
        return download(null, url, path, 0, 0, listener);
    }

    public DownloadRequest downloadThumbnail(String url, String path, int width, int height, DownloadListener listener) {
        return download(HAvailableFCSDownloadType.kThumbnail, url, path, width, height, listener);
    }

    public DownloadRequest downloadVideoThumbnail(String url, String path, int width, int height, DownloadListener listener) {
        return download(HAvailableFCSDownloadType.kVideoCover, url, path, width, height, listener);
    }

    /**
     * Shared by the three public downloads. The listener must be non-null, because onStart and
     * every callback use it without a check.
     */
    private DownloadRequest download(HAvailableFCSDownloadType downType, String url, String path, int width, int height,
                                     DownloadListener listener) {
        // The DownloadRequest is what the caller gets back and what every listener call names, so
        // progress, success and failure can be matched to it.
        DownloadRequest request = new DownloadRequest(url, path, listener);
        FcsDownloadTask task = new FcsDownloadTask(path, url, new TransferListener() {
            @Override
            public void onProgress(TransferTask task, long current, long total) {
                // Only the bytes received so far reach the listener; the total is dropped.
                listener.onProgress(request, current);
            }

            @Override
            public void onSuccess(TransferTask task) {
                listener.onOK(request);
            }

            @Override
            public void onFail(TransferTask task, int code) {
                listener.onFail(request, "fcs download failed: " + code);
            }
        });
        // onStart fires before downloadFile is called, so the listener hears of the start before
        // any progress or outcome.
        listener.onStart(request);
        downloadFile(downType, width, height, task);
        return request;
    }

    /**
     * Runs a prepared upload task: its file with the info set on it. The task's own callback
     * follows once this returns.
     */
    public void startUpload(FcsUploadTask task) {
        // Passes a null bizPath; the callback given here only logs the code and size.
        uploadFile(task.getFilePath(), task.getMimeType(), null, task.getTimeout(), task.getMd5(), task.isForceUpload(),
                (code, size, result) -> Logger2.d("FcsManager", "upload " + task + " result " + code + ", size " + size),
                task);
    }

    /**
     * Resumes a video cover download once initialize answered; a failed init drops it.
     */
    public static void fetchVideoCover(FcsManager manager, HAvailableFCSDownloadType downType, int width, int height,
                                       FcsDownloadTask task, Boolean initSuccess) {
        resumeDownload(manager, downType, width, height, task, initSuccess);
    }

    /**
     * Identical to fetchVideoCover: the type passed in, not the method chosen, decides what is
     * fetched.
     */
    public static void fetchThumbnail(FcsManager manager, HAvailableFCSDownloadType downType, int width, int height,
                                      FcsDownloadTask task, Boolean initSuccess) {
        resumeDownload(manager, downType, width, height, task, initSuccess);
    }

    private static void resumeDownload(FcsManager manager, HAvailableFCSDownloadType downType, int width, int height,
                                       FcsDownloadTask task, Boolean initSuccess) {
        // Boolean.TRUE.equals makes a null answer count as failure, so the task is logged and
        // never downloaded.
        if (Boolean.TRUE.equals(initSuccess)) {
            manager.downloadFile(downType, width, height, task);
        } else {
            Logger2.e("FcsManager", "download dropped, init failed: " + downType);
        }
    }
}
