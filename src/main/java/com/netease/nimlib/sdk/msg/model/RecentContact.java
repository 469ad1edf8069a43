/*
 * A conversation in the recent list: the other side, its last message and its unread count.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {

    String getContactId();

    String getFromAccount();

    String getRecentMessageId();

    int getUnreadCount();

    MsgStatusEnum getMsgStatus();

    SessionTypeEnum getSessionType();

    String getContent();

    long getTime();

    long getTag();

    int getTypeOfMsg();

    String getAttachStr();

    String getExtensionStr();

    long getUpdateTime();

    long getCreateTime();

    long getSortOrder();

    boolean isNewCreate();
}
