/*
 * Marks a class that implements one or more V2 service interfaces, so it can be registered with a
 * ServiceRegistry and called through the service proxy.
 */
package com.netease.nimlib.v2.invocation;

public interface ServiceImpl {
}
