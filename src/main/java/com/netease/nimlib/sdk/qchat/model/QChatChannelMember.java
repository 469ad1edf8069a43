/*
 * A member of a QChat channel.
 */
package com.netease.nimlib.sdk.qchat.model;


public interface QChatChannelMember {
    String getAccid();

    String getAvatar();

    long getChannelId();

    long getCreateTime();

    String getNick();

    long getServerId();

    long getUpdateTime();

    String toString();
}
