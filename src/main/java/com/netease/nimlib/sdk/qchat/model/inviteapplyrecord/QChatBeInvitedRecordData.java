/*
 * The data of an invitation this account got.
 */
package com.netease.nimlib.sdk.qchat.model.inviteapplyrecord;

public interface QChatBeInvitedRecordData extends QChatInviteApplyRecordData {
    String getInvitePostscript();

    String getUpdateAccid();

    String getUpdatePostscript();
}
