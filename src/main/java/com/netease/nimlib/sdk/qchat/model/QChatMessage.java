/*
 * A QChat message: where it was sent (server, channel), by whom, its type, content and attachment,
 * and how its sending and its attachment stand.
 */
package com.netease.nimlib.sdk.qchat.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public interface QChatMessage {
    String getUuid();

    long getServerId();

    long getChannelId();

    String getFromAccount();

    MsgTypeEnum getMsgType();

    String getContent();

    long getTime();

    MsgAttachment getAttachment();

    void setAttachment(MsgAttachment attachment);

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    AttachStatusEnum getAttachStatus();

    void setAttachStatus(AttachStatusEnum status);

    void setServerStatus(int serverStatus);
}
