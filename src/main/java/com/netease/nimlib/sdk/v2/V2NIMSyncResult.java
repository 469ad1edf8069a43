/*
 * The answer of a synchronous V2 call: its data, or the error that kept it from being had.
 */
package com.netease.nimlib.sdk.v2;

public class V2NIMSyncResult<T> {

    private final T data;
    private final V2NIMError error;

    public V2NIMSyncResult(T data) {
        this.data = data;
        this.error = null;
    }

    public V2NIMSyncResult(V2NIMError error) {
        this.data = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public V2NIMError getError() {
        return error;
    }
}
