package com.netease.nimlib.net.nos.upload.exception;

/**
 * An upload that can't be made or failed, with its code.
 */
public class UploadException extends Exception {

    private final int code;

    public UploadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public UploadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
