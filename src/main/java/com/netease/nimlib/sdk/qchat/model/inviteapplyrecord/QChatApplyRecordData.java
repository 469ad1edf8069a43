/*
 * The data of an application to join a server.
 */
package com.netease.nimlib.sdk.qchat.model.inviteapplyrecord;

public interface QChatApplyRecordData extends QChatInviteApplyRecordData {
    String getApplyPostscript();

    String getUpdateAccid();

    String getUpdatePostscript();
}
