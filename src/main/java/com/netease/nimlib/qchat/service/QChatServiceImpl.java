/*
 * Service entry points for login, logout and kicking other clients. Each first returns null if the
 * call is blocked; otherwise it passes the current transaction to the legacy core or sends a
 * request. logout and kickOtherClients return null; login returns a future holding the param.
 */
package com.netease.nimlib.qchat.service;

import com.netease.nimlib.qchat.QChatLegacyCore;
import com.netease.nimlib.qchat.request.impl.KickOtherClientsRequest;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.qchat.QChatService;
import com.netease.nimlib.sdk.qchat.param.QChatKickOtherClientsParam;
import com.netease.nimlib.sdk.qchat.param.QChatLoginParam;
import com.netease.nimlib.sdk.qchat.result.QChatKickOtherClientsResult;
import com.netease.nimlib.sdk.qchat.result.QChatLoginResult;
import com.netease.nimlib.task.ValueFuture;

public class QChatServiceImpl extends QChatServiceBase implements QChatService {
    @Override
    public AbortableFuture<QChatLoginResult> login(QChatLoginParam param) {
        if (isBlocked("QChatServiceRemote", "login")) {
            return null;
        }
        // An invalid param replies code 414 on the transaction and returns null without contacting
        // the core.
        if (!param.isValid()) {
            getTransaction().setCode(414).reply();
            return null;
        }
        QChatLegacyCore.getSingleton().enter(getTransaction(), param);
        // abort时直接发起logout，并无实际abort操作
        return new ValueFuture<QChatLoginParam>(param) {
            @Override
            public boolean abort() {
                logout();
                return false;
            }
        };
    }

    @Override
    public InvocationFuture<Void> logout() {
        if (isBlocked("QChatServiceRemote", "logout")) {
            return null;
        }
        QChatLegacyCore.getSingleton().logout(getTransaction());
        return null;
    }

    @Override
    public InvocationFuture<QChatKickOtherClientsResult> kickOtherClients(QChatKickOtherClientsParam param) {
        if (isBlocked("QChatServiceRemote", "kickOtherClients")) {
            return null;
        }
        // Only the param's device ids go into the request.
        sendRequest(new KickOtherClientsRequest(param.getDeviceIds()));
        return null;
    }
}
