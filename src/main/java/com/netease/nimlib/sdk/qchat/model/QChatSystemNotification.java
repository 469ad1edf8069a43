/*
 * A QChat system notification: what happened on a server or channel, and who did it.
 */
package com.netease.nimlib.sdk.qchat.model;

public interface QChatSystemNotification {
    long getServerId();

    long getChannelId();

    String getFromAccount();

    String getFromNick();

    long getTime();
}
