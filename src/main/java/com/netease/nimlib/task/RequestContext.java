/*
 * What a request's caller waits for: the result code and the result, set once the answer is
 * known and handed on by finish. A V2 call made through the request proxy also carries its
 * method, arguments and how it answers (sync, void, group).
 */
package com.netease.nimlib.task;

import com.netease.nimlib.sdk.v2.V2NIMErrorCode;

import java.lang.reflect.Method;

public class RequestContext {

    private int resultCode = 200;
    private Object result;
    private boolean finished;
    private Object[] args;
    private Method method;
    private boolean sync;
    private boolean voidReturn;
    private int groupId;
    private int id;

    public RequestContext setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    /**
     * A failure with the code's own description.
     */
    public RequestContext setResultCode(V2NIMErrorCode errorCode) {
        return setResultCode(errorCode.getCode());
    }

    public RequestContext setResult(Object result) {
        this.result = result;
        return this;
    }

    /**
     * A failure: its code and what went wrong.
     */
    public RequestContext setResult(int resultCode, String description) {
        return setResultCode(resultCode).setResult(description);
    }

    public RequestContext setError(int resultCode, String description) {
        return setResult(resultCode, description);
    }

    public int getResultCode() {
        return resultCode;
    }

    public Object getResult() {
        return result;
    }

    public RequestContext setArgs(Object[] args) {
        this.args = args;
        return this;
    }

    public Object[] getArgs() {
        return args;
    }

    public RequestContext setMethod(Method method) {
        this.method = method;
        return this;
    }

    public Method getMethod() {
        return method;
    }

    public RequestContext setSync(boolean sync) {
        this.sync = sync;
        return this;
    }

    public boolean isSync() {
        return sync;
    }

    public RequestContext setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Gives the request its id, once its method and arguments are set.
     */
    public RequestContext prepare() {
        id = IdGenerator.nextId();
        return this;
    }

    public int getId() {
        return id;
    }

    public RequestContext setVoidReturn(boolean voidReturn) {
        this.voidReturn = voidReturn;
        return this;
    }

    public boolean isVoidReturn() {
        return voidReturn;
    }

    /**
     * Hands the result on once; later calls do nothing.
     */
    public void finish() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        onFinish();
    }

    public void notifyResult() {
        finish();
    }

    public void reply() {
        finish();
    }

    /**
     * Called once by finish; subclasses deliver the result to their caller.
     */
    protected void onFinish() {
    }
}
