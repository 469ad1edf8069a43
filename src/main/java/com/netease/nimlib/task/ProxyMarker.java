/*
 * The type of the handle an asynchronous V2 request hands back through the request proxy; a
 * method whose return type can hold it is dispatched asynchronously.
 */
package com.netease.nimlib.task;

public interface ProxyMarker {
}
