/*
 * The data of an invitation this account sent.
 */
package com.netease.nimlib.sdk.qchat.model.inviteapplyrecord;

import com.netease.nimlib.sdk.qchat.model.QChatInvitedUserInfo;

import java.util.List;

public interface QChatInviteRecordData extends QChatInviteApplyRecordData {
    String getInvitePostscript();

    List<QChatInvitedUserInfo> getInvitedUsers();
}
