package com.netease.nimlib.net.transfer.upload;

import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;

/**
 * Hears one attachment upload, with the tag it was started with: progress, then the file's URL,
 * a failure (its code) or a cancel.
 */
public interface UploadCallback<T> {

    void onProgress(T tag, long byteSent, long byteTotal);

    void onSuccess(T tag, String url);

    void onFail(T tag, int responseCode, HAvailableFCSErrorCode fcsException, String errorMessage, Throwable error);

    void onCancel(T tag);
}
