/*
 * A record of an invitation to a QChat server or an application to join one.
 */
package com.netease.nimlib.sdk.qchat.model;

import com.netease.nimlib.sdk.qchat.enums.QChatInviteApplyRecordStatus;
import com.netease.nimlib.sdk.qchat.enums.QChatInviteApplyRecordType;
import com.netease.nimlib.sdk.qchat.model.inviteapplyrecord.QChatInviteApplyRecordData;

public interface QChatInviteApplyRecord {
    QChatInviteApplyRecordData getData();

    long getRecordId();

    String getAccid();

    long getCreateTime();

    long getExpireTime();

    long getRequestId();

    long getServerId();

    QChatInviteApplyRecordStatus getStatus();

    QChatInviteApplyRecordType getType();

    long getUpdateTime();

    String toString();
}
