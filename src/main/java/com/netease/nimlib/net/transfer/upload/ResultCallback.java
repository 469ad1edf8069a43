package com.netease.nimlib.net.transfer.upload;

/**
 * Hears the result of an upload step.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
