/*
 * A team: its profile, its rules and the account's place in it.
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

public interface Team {

    String getId();

    String getName();

    String getIcon();

    int getType();

    String getCreator();

    int getLevel();

    String getIntroduce();

    String getAnnouncement();

    String getConfig();

    int getVerifyType();

    int getMemberCount();

    long getMembersTimeTag();

    int getValidFlag();

    int getMemberFlag();

    long getUpdateTime();

    long getCreateTime();

    String getExtension();

    String getExtServer();

    long getBits();

    /**
     * A plain flag, kept apart from getMuteMode's int.
     */
    boolean isMute();

    /**
     * The type, verify type and all the modes come back as raw ints; only getMessageNotifyType
     * returns its enum.
     */
    int getInviteMode();

    int getBeInviteMode();

    int getUpdateMode();

    int getExtensionUpdateMode();

    int getMuteMode();

    TeamMessageNotifyTypeEnum getMessageNotifyType();
}
