/*
 * What a V1 service call gives back: its result comes later, to the request's context.
 */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
}
