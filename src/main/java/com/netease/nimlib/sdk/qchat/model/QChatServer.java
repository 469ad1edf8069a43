/*
 * A QChat server: its name, owner, members and channels, join modes and search settings.
 */
package com.netease.nimlib.sdk.qchat.model;

import com.netease.nimlib.sdk.qchat.enums.QChatApplyJoinMode;
import com.netease.nimlib.sdk.qchat.enums.QChatInviteMode;

public interface QChatServer {
    /**
     * QChatApplyJoinMode maps 0 to AGREE_NEED_NOT and 1 to AGREE_NEED.
     */
    QChatApplyJoinMode getApplyMode();

    int getChannelCategoryNum();

    int getChannelNum();

    long getCreateTime();

    String getCustom();

    String getIcon();

    /**
     * QChatInviteMode maps the same ints the other way, 0 to AGREE_NEED and 1 to AGREE_NEED_NOT,
     * so never pass a raw int between the two.
     */
    QChatInviteMode getInviteMode();

    int getMemberNumber();

    String getName();

    String getOwner();

    /**
     * Boxed like getSearchType, so it can be null, while getSearchEnable is a plain boolean.
     */
    Long getReorderWeight();

    boolean getSearchEnable();

    Integer getSearchType();

    long getServerId();

    long getUpdateTime();

    boolean isValid();

    void setApplyMode(QChatApplyJoinMode applyMode);

    void setCustom(String custom);

    void setIcon(String icon);

    void setInviteMode(QChatInviteMode inviteMode);

    void setName(String name);

    void setSearchEnable(boolean searchEnable);

    void setSearchType(Integer searchType);

    void setValid(boolean valid);

    String toString();
}
