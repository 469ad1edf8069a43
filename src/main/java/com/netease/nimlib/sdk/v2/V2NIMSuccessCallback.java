/*
 * Hears that a V2 call succeeded, with its result.
 */
package com.netease.nimlib.sdk.v2;

public interface V2NIMSuccessCallback<T> {

    void onSuccess(T result);
}
