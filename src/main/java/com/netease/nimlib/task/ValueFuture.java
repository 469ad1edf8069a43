/*
 * Base for futures built around a value the constructor stores for subclasses; callbacks handed to
 * setCallback are dropped, so none is ever called.
 */
package com.netease.nimlib.task;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/**
 * 持有一个值的 AbortableFuture 基类，setCallback 不做处理。
 */
public abstract class ValueFuture<T> implements AbortableFuture {
    
    // 持有的值
    protected T value;

    public ValueFuture(T value) {
        this.value = value;
    }

    @Override
    public void setCallback(RequestCallback callback) {
        // 忽略回调
    }

}
