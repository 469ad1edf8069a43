/*
 * A message to send to a channel: its type, text and attachment.
 */
package com.netease.nimlib.sdk.qchat.param;

import com.netease.nimlib.qchat.model.QChatMessageImpl;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.qchat.model.QChatMessage;

public class QChatSendMessageParam {

    private final long serverId;
    private final long channelId;
    private final MsgTypeEnum type;
    private String content;
    private MsgAttachment attachment;

    public QChatSendMessageParam(long serverId, long channelId, MsgTypeEnum type) {
        this.serverId = serverId;
        this.channelId = channelId;
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    /**
     * A new message from this account, with a new uuid.
     */
    public QChatMessage toQChatMessage() {
        return QChatMessageImpl.createSending(serverId, channelId, type, content, attachment);
    }
}
