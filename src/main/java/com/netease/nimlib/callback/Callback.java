package com.netease.nimlib.callback;

/**
 * Receives one result.
 */
public interface Callback<T> {
    void onCallback(T value);
}
