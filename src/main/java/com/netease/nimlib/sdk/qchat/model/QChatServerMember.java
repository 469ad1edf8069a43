/*
 * A member of a QChat server.
 */
package com.netease.nimlib.sdk.qchat.model;

import com.netease.nimlib.sdk.qchat.enums.QChatMemberType;

public interface QChatServerMember {
    String getAccid();

    String getAvatar();

    long getCreateTime();

    String getCustom();

    String getInviter();

    long getJoinTime();

    String getNick();

    long getServerId();

    /**
     * QChatMemberType has only Normal 0 and Owner 1.
     */
    QChatMemberType getType();

    long getUpdateTime();

    boolean isValid();

    /**
     * Only avatar, custom, nick, type and valid have setters; ids, inviter and times can only be
     * read.
     */
    void setAvatar(String avatar);

    void setCustom(String custom);

    void setNick(String nick);

    void setType(QChatMemberType type);

    void setValid(boolean valid);

    String toString();
}
