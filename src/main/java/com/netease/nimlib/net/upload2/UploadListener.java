package com.netease.nimlib.net.upload2;

import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;

/**
 * Hears one upload: its progress, then one of success (with the file's URL), error or cancel.
 */
public interface UploadListener {

    void onProgress(Object tag, long current, long total);

    void onSuccess(Object tag, String url);

    void onError(Object tag, int code, HAvailableFCSErrorCode fcsErrorCode, String message, Throwable throwable);

    void onCancel(Object tag);
}
