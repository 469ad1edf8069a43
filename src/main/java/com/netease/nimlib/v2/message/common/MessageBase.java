package com.netease.nimlib.v2.message.common;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * A message in either form (the stored V1 one or its V2 view), as the send answers finish it.
 */
public interface MessageBase {

    /** The message's row in the message store. */
    long getMessageId();

    String getMessageClientId();

    String getSessionId();

    SessionTypeEnum getConversationTypeV1();

    String getServerIdString();

    void setStatus(MsgStatusEnum status);

    void setTime(long time);

    void setServerId(long serverId);

    /** The server antispam's verdict on the message (empty when it passed). */
    void setYidunAntiSpamRes(String result);

    void setErrorCodeOfMessageStatus(int code);
}
