/*
 * Checks an upload request, wraps it in an UploadTask paired with its listener, and submits that
 * pair to an executor. The caller gets back the submitted UploadCallTask as a handle. The executor
 * is created on the first upload and reused for every later upload on the same instance.
 */
package com.netease.nimlib.v2.upload;

import android.content.Context;

import com.netease.nimlib.concurrent.executor.TaskExecutor;
import com.netease.nimlib.net.nos.upload.core.UploadConfig;
import com.netease.nimlib.net.nos.upload.exception.UploadException;
import com.netease.nimlib.net.nos.upload.util.UploadValidator;
import com.netease.nimlib.net.upload2.UploadListener;
import com.netease.nimlib.v2.nos.task.UploadHandle;
import com.netease.nimlib.v2.nos.task.UploadTask;

import java.io.File;

public class FileUploader {

    private TaskExecutor executor;

    /**
     * Validation runs first, so bad arguments throw UploadException before any task is built or
     * scheduled. Bucket, object and token are read from uploadConfig rather than passed
     * separately. The returned task has already been handed to the executor, so it may be running
     * when the caller receives it.
     */
    public UploadCallTask upload(UploadHandle current, Context context, File file, Object tag, String nosCdnDomain, String transToken, UploadConfig uploadConfig, String endpoint, int retryCount, UploadListener callback) throws UploadException {
        UploadValidator.validate(context, file, tag, uploadConfig, callback);
        UploadTask uploadTask = new UploadTask(current, context, uploadConfig.getBucket(), uploadConfig.getObject(), uploadConfig.getToken(), file, tag, nosCdnDomain, transToken, uploadConfig, endpoint, retryCount);
        UploadCallTask callTask = new UploadCallTask(uploadTask, callback);
        getExecutor().execute(callTask);
        return callTask;
    }

    /**
     * Creates the named executor with default options on the first call and keeps it in the field,
     * so every later upload reuses it.
     */
    private TaskExecutor getExecutor() {
        if (executor == null) {
            executor = new TaskExecutor("V2NosUploadExecutor", TaskExecutor.DEFAULT_OPTIONS, true);
        }
        return executor;
    }
}
