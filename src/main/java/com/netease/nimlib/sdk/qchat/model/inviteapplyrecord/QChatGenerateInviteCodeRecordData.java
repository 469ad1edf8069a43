/*
 * The data of an invite code this account made.
 */
package com.netease.nimlib.sdk.qchat.model.inviteapplyrecord;

public interface QChatGenerateInviteCodeRecordData extends QChatInviteApplyRecordData {
    String getInviteCode();

    String getInvitePostscript();

    Integer getInvitedUserCount();
}
