/*
 * The context a V1 call's answer goes to: its code and result, set in a chain and handed on by
 * done.
 */
package com.netease.nimlib.ipc;

import com.netease.nimlib.task.RequestContext;

public class Transaction extends RequestContext {

    @Override
    public Transaction setResultCode(int resultCode) {
        super.setResultCode(resultCode);
        return this;
    }

    @Override
    public Transaction setResult(Object result) {
        super.setResult(result);
        return this;
    }

    public void done() {
        finish();
    }
}
