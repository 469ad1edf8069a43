/*
 * A request of the request proxy whose method takes callbacks: when it finishes, the success
 * callback gets the result on code 200, the failure callback an error with the code and
 * description otherwise, on the main thread.
 */
package com.netease.nimlib.v2.request;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.v2.error.NIMErrorImpl;

public class CallbackRequestContext<T> extends RequestContext {

    private V2NIMSuccessCallback<T> successCallback;
    private V2NIMFailureCallback failureCallback;
    private V2NIMProgressCallback progressCallback;

    public void setSuccessCallback(V2NIMSuccessCallback<T> successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(V2NIMFailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    public void setProgressCallback(V2NIMProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onFinish() {
        final int code = getResultCode();
        final Object result = getResult();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    if (successCallback != null) {
                        successCallback.onSuccess((T) result);
                    }
                } else if (failureCallback != null) {
                    failureCallback.onFailure(new NIMErrorImpl(code, result instanceof String ? (String) result : null, null));
                }
            }
        });
    }
}
