/*
 * One call on a V2 service as the SDK carries it: the target method and arguments, the sync and
 * blocking flags, an id, the caller's handler, and the result (code, reply) the service side fills
 * in before it completes the call.
 */
package com.netease.nimlib.task;

import android.os.Handler;

import com.netease.nimlib.sdk.v2.V2NIMErrorCode;

import java.lang.reflect.Method;

public interface Transaction {

    Transaction succeed(Object reply);

    Transaction failThrowable(Throwable throwable, boolean isServerThrowable);

    Transaction failCodeValue(int code);

    Transaction failCode(int code, String message);

    Transaction failErrorCode(V2NIMErrorCode code);

    Transaction replyWith(Object reply);

    boolean isSync();

    boolean isBlocking();

    int getId();

    int getPriority();

    /**
     * "Service/method" of the call.
     */
    String getKey();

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

    String getMessage();

    /**
     * Drops the call while it is pending; false when it was no longer pending.
     */
    boolean cancel();

    void complete();
}
