/*
 * Sends QChat messages: a call is first checked against the SDK's start state, then the param goes
 * to QChatMessageSender together with the caller's transaction.
 */
package com.netease.nimlib.qchat.service;

import com.netease.nimlib.qchat.QChatMessageSender;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.qchat.QChatMessageService;
import com.netease.nimlib.sdk.qchat.param.QChatSendMessageParam;

public class QChatMessageServiceImpl extends QChatServiceBase implements QChatMessageService {
    @Override
    public InvocationFuture<Void> sendMessage(QChatSendMessageParam param) {
        if (isBlocked("QChatMessageServiceRemote", "sendMessage")) {
            // isBlocked has already replied 1000 on the transaction, so returning null here leaves
            // the caller with that answer alone.
            return null;
        }
        QChatMessageSender.sendMessage(param, getTransaction());
        // The transaction carries the answer: the server's, or the upload's failure.
        return null;
    }
}
