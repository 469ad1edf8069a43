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
    private Throwable exception;
    private boolean finished;
    private Object[] args;
    private Method method;
    private boolean sync;
    private boolean voidReturn;
    private int groupId;
    private int id;

    private int timeoutSeconds;

    public RequestContext() {
    }

    /**
     * A context of the SDK's own request: its id and how long its answer may take, in seconds.
     */
    public RequestContext(int id, int timeoutSeconds) {
        this.id = id;
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * The transaction of the service call running on this thread: ServiceRemoteBase's current
     * request, set by the call's proxy.
     */
    public static RequestContext getCurrent() {
        return ServiceRemoteBase.current();
    }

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

    /**
     * The answer to a request: this context with the code, handed on by send.
     */
    public RequestContext createResponse(int resultCode) {
        return setResultCode(resultCode);
    }

    public RequestContext setException(Throwable exception) {
        this.exception = exception;
        return this;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * How many more times the caller lets a failed request be tried again.
     */
    public int getRetries() {
        return 0;
    }

    public RequestContext setResult(Object result) {
        this.result = result;
        return this;
    }

    /**
     * The call succeeded with the result.
     */
    public RequestContext setSuccessResult(Object result) {
        return setResultCode(200).setResult(result);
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

    public void notifyCallback() {
        finish();
    }

    public void reply() {
        finish();
    }

    public void send() {
        finish();
    }

    public void complete() {
        finish();
    }

    /**
     * Called once by finish; subclasses deliver the result to their caller.
     */
    protected void onFinish() {
    }
}
