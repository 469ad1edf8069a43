/*
 * The data of a join through an invite code.
 */
package com.netease.nimlib.sdk.qchat.model.inviteapplyrecord;

public interface QChatJoinByInviteCodeRecordData extends QChatInviteApplyRecordData {
    String getInviteCode();

    String getUpdatePostscript();
}
