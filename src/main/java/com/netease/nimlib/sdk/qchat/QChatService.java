/*
 * QChat's login on its own link.
 */
package com.netease.nimlib.sdk.qchat;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.qchat.param.QChatKickOtherClientsParam;
import com.netease.nimlib.sdk.qchat.param.QChatLoginParam;
import com.netease.nimlib.sdk.qchat.result.QChatKickOtherClientsResult;
import com.netease.nimlib.sdk.qchat.result.QChatLoginResult;

/**
 * Login, logout and kicking other clients each answer through a future rather than a return value.
 */
public interface QChatService {
    /**
     * An AbortableFuture, so a pending login can be aborted; the param holds the account and token
     * and reads the app key from SdkConfig.
     */
    AbortableFuture<QChatLoginResult> login(QChatLoginParam param);

    InvocationFuture<Void> logout();

    /**
     * The result lists the device ids the server kicked off.
     */
    InvocationFuture<QChatKickOtherClientsResult> kickOtherClients(QChatKickOtherClientsParam param);
}
