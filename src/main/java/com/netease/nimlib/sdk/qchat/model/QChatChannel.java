/*
 * A channel of a QChat server.
 */
package com.netease.nimlib.sdk.qchat.model;

import com.netease.nimlib.sdk.qchat.enums.QChatChannelMode;
import com.netease.nimlib.sdk.qchat.enums.QChatChannelSyncMode;
import com.netease.nimlib.sdk.qchat.enums.QChatChannelType;
import com.netease.nimlib.sdk.qchat.enums.QChatVisitorMode;

public interface QChatChannel {
    /**
     * A boxed Long, unlike the long ids, so callers must allow null here and in getReorderWeight.
     */
    Long getCategoryId();

    long getChannelId();

    long getCreateTime();

    String getCustom();

    String getName();

    String getOwner();

    Long getReorderWeight();

    long getServerId();

    QChatChannelSyncMode getSyncMode();

    String getTopic();

    QChatChannelType getType();

    long getUpdateTime();

    QChatChannelMode getViewMode();

    /**
     * QChatVisitorMode has three values: VISIBLE 0, INVISIBLE 1 and FOLLOW 2.
     */
    QChatVisitorMode getVisitorMode();

    boolean isValid();

    /**
     * Only custom, name, topic, type, valid and view mode have setters; ids, owner, times, sync
     * mode and visitor mode can only be read.
     */
    void setCustom(String custom);

    void setName(String name);

    void setTopic(String topic);

    void setType(QChatChannelType type);

    void setValid(boolean valid);

    void setViewMode(QChatChannelMode viewMode);

    String toString();
}
