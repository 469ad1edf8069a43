/*
 * What a V1 service call gives back: its result comes later, to the callback set here.
 */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
