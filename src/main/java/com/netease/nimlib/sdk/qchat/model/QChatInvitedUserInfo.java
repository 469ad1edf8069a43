/*
 * One account an invitation went to, and how it answered.
 */
package com.netease.nimlib.sdk.qchat.model;

public interface QChatInvitedUserInfo {
    String getAccid();

    String getUpdatePostscript();

    int getStatus();

    long getUpdateTime();
}
