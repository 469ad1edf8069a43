/*
 * Rejects an upload's arguments before it is queued by throwing UploadException with code 414,
 * checking in order the context and callback, the file, the bucket, object and token, then the
 * chunk size; the first failing check wins.
 */
package com.netease.nimlib.net.nos.upload.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.net.nos.upload.core.UploadConfig;
import com.netease.nimlib.net.nos.upload.exception.UploadException;
import com.netease.nimlib.net.upload2.UploadListener;

import java.io.File;

/**
 * Checks an upload's arguments before anything is queued.
 */
public final class UploadValidator {

    /** The code of arguments an upload can't be made with. */
    public static final int CODE_INVALID = 414;

    private UploadValidator() {
    }

    public static void validate(Context context, File file, Object tag, UploadConfig config, UploadListener callback)
            throws UploadException {
        if (context == null || callback == null) {
            throw new UploadException(CODE_INVALID, "context and callback are required");
        }
        // A directory, a missing path or an unreadable file all fail here.
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new UploadException(CODE_INVALID, "file is not a readable file: " + file);
        }
        if (config == null || TextUtils.isEmpty(config.getBucket()) || TextUtils.isEmpty(config.getObject())
                || TextUtils.isEmpty(config.getToken())) {
            throw new UploadException(CODE_INVALID, "bucket, object and token are required");
        }
        // Only the chunk size is range-checked: 0 or a negative size throws, giving "chunk size
        // must be positive: 0" for 0; the tag and timeout are not looked at.
        if (config.getChunkSize() <= 0) {
            throw new UploadException(CODE_INVALID, "chunk size must be positive: " + config.getChunkSize());
        }
    }
}
