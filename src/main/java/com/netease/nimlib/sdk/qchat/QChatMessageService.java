/*
 * QChat's message sending: a message with a file is sent once its file is uploaded.
 */
package com.netease.nimlib.sdk.qchat;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.qchat.param.QChatSendMessageParam;

public interface QChatMessageService {
    InvocationFuture<Void> sendMessage(QChatSendMessageParam param);
}
