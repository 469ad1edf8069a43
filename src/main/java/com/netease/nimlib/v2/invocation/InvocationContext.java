/*
 * The request context a service implementation sees (ServiceRemoteBase.getCurrent) while the
 * service registry runs one of its methods: finishing it finishes the call, a 200 with its result
 * as the reply, any other code as a failure with the description set, then the call completes.
 */
package com.netease.nimlib.v2.invocation;

import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.task.Transaction;

class InvocationContext extends RequestContext {

    private final Transaction transaction;

    InvocationContext(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    protected void onFinish() {
        if (getResultCode() == 200) {
            transaction.succeed(getResult());
        } else {
            transaction.failCode(getResultCode(), getResult() instanceof String ? (String) getResult() : null);
        }
        transaction.complete();
    }
}
