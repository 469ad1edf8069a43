/*
 * What a request's caller waits for: the result code and the result, set once the answer is
 * known and handed on by finish.
 */
package com.netease.nimlib.task;

public class RequestContext {

    private int resultCode = 200;
    private Object result;
    private boolean finished;

    public RequestContext setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public RequestContext setCode(com.netease.nimlib.sdk.v2.V2NIMErrorCode code) {
        return setResultCode(code.getCode());
    }

    public RequestContext setResultCode(com.netease.nimlib.sdk.v2.V2NIMErrorCode code) {
        return setResultCode(code.getCode());
    }

    public RequestContext setCode(int resultCode) {
        return setResultCode(resultCode);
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

    public void reply() {
        finish();
    }

    /**
     * Called once by finish; subclasses deliver the result to their caller.
     */
    protected void onFinish() {
    }
}
