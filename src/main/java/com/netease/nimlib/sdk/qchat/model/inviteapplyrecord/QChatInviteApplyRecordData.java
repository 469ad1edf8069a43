/*
 * The data of an invitation or application record; which view applies depends on the record type.
 */
package com.netease.nimlib.sdk.qchat.model.inviteapplyrecord;

public interface QChatInviteApplyRecordData {
}
