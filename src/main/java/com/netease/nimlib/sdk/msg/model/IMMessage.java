/*
 * A message as the SDK's V1 API hands it out: its ids, conversation, sender, kind, content and
 * state.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface IMMessage {
    String getUuid();

    long getServerId();

    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    MsgTypeEnum getMsgType();

    String getContent();

    String getAttachStr();

    long getTime();

    MsgStatusEnum getStatus();
}
