/*
 * An Invocation of a service method that takes callbacks. Once the call's result has been handed
 * to its AsyncResult (on the caller's looper, or the manager's handler when the caller has none),
 * the success callback gets the reply on code 200 and the failure callback an error with the code
 * and message otherwise.
 */
package com.netease.nimlib.v2.invocation;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.v2.error.NIMErrorImpl;

public class CallbackInvocation<T> extends Invocation {

    private V2NIMSuccessCallback<T> successCallback;
    private V2NIMFailureCallback failureCallback;
    private V2NIMProgressCallback progressCallback;

    public CallbackInvocation(InvocationManager manager) {
        super(manager);
    }

    public void setSuccessCallback(V2NIMSuccessCallback<T> successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(V2NIMFailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    public void setProgressCallback(V2NIMProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Called by the AsyncResult with the call's final code and reply.
     */
    @SuppressWarnings("unchecked")
    void deliver(int code, Object reply) {
        try {
            if (code == 200) {
                if (successCallback != null) {
                    successCallback.onSuccess((T) reply);
                }
            } else if (failureCallback != null) {
                failureCallback.onFailure(new NIMErrorImpl(code, getMessage(), null));
            }
        } catch (Throwable e) {
            Logger2.error("CallbackInvocation", "callback failed: " + this, e);
        }
    }
}
