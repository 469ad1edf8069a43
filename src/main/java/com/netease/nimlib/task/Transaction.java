/*
 * One call on a V2 service as the SDK carries it: the target method and arguments, the sync and
 * blocking flags, an id, the caller's handler, and the result (code, reply) the service side fills
 * in before it completes the call.
 */
package com.netease.nimlib.task;

import android.os.Handler;

import java.lang.reflect.Method;

public interface Transaction {

    Transaction succeed(Object reply);

    Transaction failThrowable(Throwable throwable, boolean isServerThrowable);

    boolean isSync();

    boolean isBlocking();

    int getId();

    String getMethodName();

    Method getMethod();

    Object[] getArgs();

    String getServiceName();

    /**
     * The caller's handler, or null when there is none.
     */
    Handler getHandler();

    Object getReply();

    int getCode();

    void complete();
}
