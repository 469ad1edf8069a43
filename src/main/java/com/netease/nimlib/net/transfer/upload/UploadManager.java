/*
 * upload sends a NosTokenRequest for the attachment's extension through the active QChat core and
 * returns an UploadTask at once, before any answer. When that request finishes, a 200 result
 * holding a BaseEvent has its packet's strings at tags 1 to 3 made into an UploadConfig. start
 * then hands the file to the shared FileUploader with a listener that passes each event on to the
 * callback along with the caller's tag.
 */
package com.netease.nimlib.net.transfer.upload;

import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.request.nos.NosTokenRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.net.nos.upload.core.UploadConfig;
import com.netease.nimlib.net.nos.upload.exception.UploadException;
import com.netease.nimlib.net.upload2.UploadListener;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.QChatLegacyCore;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.v2.nos.task.UploadHandle;
import com.netease.nimlib.v2.upload.FileUploader;

import java.io.File;

/**
 * Uploads an attachment's file: asks QChat's server for where to put it (bucket, object, token),
 * then hands the file to the NOS file uploader. The callback hears progress, the URL or the
 * failure (the token request's code, or the upload's).
 */
public final class UploadManager {

    private static final UploadManager INSTANCE = new UploadManager();

    /**
     * One uploader is shared by every upload made through the singleton.
     */
    private final FileUploader uploader = new FileUploader();

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * One upload; cancel stops it between chunks.
     */
    public static class UploadTask {
        /**
         * Created together with the task, before the token arrives, and passed to uploader.upload
         * in start; this handle is how cancel reaches the running upload.
         */
        private final UploadHandle handle = new UploadHandle();

        public void cancel() {
            handle.cancel();
        }
    }

    public <T> UploadTask upload(FileAttachment attachment, T tag, UploadCallback<T> callback) {
        UploadTask task = new UploadTask();
        NosTokenRequest request = new NosTokenRequest(attachment.getExtension());
        request.setContext(new RequestContext() {
            @Override
            protected void onFinish() {
                // A non-200 code and a result of another type are both reported with that code and
                // kError; a result code of 500 gives onFail(tag, 500, kError, "no upload token",
                // null).
                if (getResultCode() != 200 || !(getResult() instanceof BaseEvent)) {
                    callback.onFail(tag, getResultCode(), HAvailableFCSErrorCode.kError, "no upload token", null);
                    return;
                }
                // Tags 1, 2 and 3 go to UploadConfig's constructor in that order.
                PushPacket answer = ((BaseEvent) getResult()).getPacket();
                start(task, attachment, new UploadConfig(answer.getString(1), answer.getString(2), answer.getString(3)), tag, callback);
            }
        });
        // The request is sent asynchronously: upload returns before onFinish runs, so the callback
        // can be invoked after the caller already holds the task.
        QChatLegacyCore.getActiveCore().sendRequest(request);
        return task;
    }

    private <T> void start(UploadTask task, FileAttachment attachment, UploadConfig config, T tag, UploadCallback<T> callback) {
        // Each method ignores the uploader's Object tag and uses the caller's typed tag captured
        // here, so the callback receives its own T.
        UploadListener listener = new UploadListener() {
            @Override
            public void onProgress(Object ignored, long current, long total) {
                callback.onProgress(tag, current, total);
            }

            @Override
            public void onSuccess(Object ignored, String url) {
                callback.onSuccess(tag, url);
            }

            @Override
            public void onError(Object ignored, int code, HAvailableFCSErrorCode fcsErrorCode, String message, Throwable throwable) {
                callback.onFail(tag, code, fcsErrorCode, message, throwable);
            }

            @Override
            public void onCancel(Object ignored) {
                callback.onCancel(tag);
            }
        };
        try {
            uploader.upload(task.handle, SdkConfig.getContext(), new File(attachment.getPath()), tag, null, null, config,
                    SdkConfig.getOptions().serverConfig.nosLbs, 1, listener);
        } catch (UploadException e) {
            // An UploadException thrown before the upload starts is reported with the exception's
            // own code and kError.
            callback.onFail(tag, e.getCode(), HAvailableFCSErrorCode.kError, e.getMessage(), e);
        }
    }
}
