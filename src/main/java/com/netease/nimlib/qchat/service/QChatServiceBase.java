/*
 * What QChat's services share: the transaction of the call running now (its caller's context),
 * the check that QChat can take the call, and sending a request whose answer goes to the caller.
 */
package com.netease.nimlib.qchat.service;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.qchat.QChatLegacyCore;
import com.netease.nimlib.task.RequestContext;

public abstract class QChatServiceBase {

    public RequestContext getTransaction() {
        RequestContext context = RequestContext.getCurrent();
        return context != null ? context : new RequestContext();
    }

    /**
     * A call is refused (its caller gets 1000) while the SDK is not started.
     */
    public boolean isBlocked(String service, String method) {
        if (SdkConfig.isInitialized()) {
            return false;
        }
        Logger2.warn("QChatService", service + "." + method + " called before the SDK started");
        getTransaction().setCode(1000).reply();
        return true;
    }

    public boolean sendRequest(BaseRequest request) {
        request.setRequestContext(getTransaction());
        return QChatLegacyCore.getActiveCore().sendRequest(request);
    }
}
