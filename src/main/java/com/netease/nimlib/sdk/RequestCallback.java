/*
 * Told how a V1 service call ended: its result, a failure code, or an exception.
 */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
