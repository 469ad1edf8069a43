/*
 * The context of a call whose arguments the answer's handler needs (a message sent: the first
 * argument).
 */
package com.netease.nimlib.task;

public class PayloadRequestContext extends RequestContext {

    public PayloadRequestContext(Object... args) {
        setArgs(args);
    }
}
