/*
 * Decides which transactions are not sent to a service at all: calls of the methods every proxy
 * inherits from Object (toString, hashCode, equals), which no service implements.
 */
package com.netease.nimlib.task;

import android.os.Handler;

public class TransactionDispatcher {

    private final Handler handler;

    public TransactionDispatcher(Handler handler) {
        this.handler = handler;
    }

    public boolean shouldSkip(Transaction transaction) {
        return transaction.getMethod() == null || transaction.getMethod().getDeclaringClass() == Object.class;
    }
}
