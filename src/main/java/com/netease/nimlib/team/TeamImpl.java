/*
 * A team as the SDK keeps it. The enum-valued rules are held as their values.
 */
package com.netease.nimlib.team;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * A mutable holder behind Team. Each setter stores its argument with no check or conversion, and
 * each getter returns it unchanged. A field not yet set reads 0, false or null.
 */
public class TeamImpl implements Team {

    private String id;
    private String name;
    private String icon;
    /**
     * An int, so any value is accepted; nothing here maps it to or checks it against a type enum.
     */
    private int type;
    private String creator;
    private int level;
    private String introduce;
    private String announcement;
    private String config;
    private int verifyType;
    /**
     * Stored as given, not counted from any member store, so it stays what the caller last set.
     */
    private int memberCount;
    /**
     * A long that reads 0 until set. Nothing here compares it or moves it forward; a setter call
     * can also lower it.
     */
    private long membersTimeTag;
    /**
     * An int flag rather than a boolean, so values other than 0 and 1 are kept as they are.
     */
    private int validFlag;
    private int memberFlag;
    private long updateTime;
    private long createTime;
    private String extension;
    private String extServer;
    /**
     * A 64-bit value held whole; nothing here reads or sets single bits.
     */
    private long bits;
    /**
     * Independent of muteMode: setting either one leaves the other unchanged.
     */
    private boolean mute;
    /**
     * The mode fields below hold raw ints, and their setters accept any int, so a value outside a
     * known range is stored and returned as is.
     */
    private int inviteMode;
    private int beInviteMode;
    private int updateMode;
    private int extensionUpdateMode;
    private int muteMode;
    /**
     * The only enum-typed rule. It is null until set, so getMessageNotifyType can return null and
     * callers must handle that.
     */
    private TeamMessageNotifyTypeEnum messageNotifyType;

    @Override
    public String getId() {
        return id;
    }

    /**
     * No null or empty check, so a team can end up with a null id.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    @Override
    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    @Override
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    @Override
    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    @Override
    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    @Override
    public long getMembersTimeTag() {
        return membersTimeTag;
    }

    public void setMembersTimeTag(long membersTimeTag) {
        this.membersTimeTag = membersTimeTag;
    }

    @Override
    public int getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(int validFlag) {
        this.validFlag = validFlag;
    }

    @Override
    public int getMemberFlag() {
        return memberFlag;
    }

    public void setMemberFlag(int memberFlag) {
        this.memberFlag = memberFlag;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String getExtServer() {
        return extServer;
    }

    public void setExtServer(String extServer) {
        this.extServer = extServer;
    }

    @Override
    public long getBits() {
        return bits;
    }

    public void setBits(long bits) {
        this.bits = bits;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public int getInviteMode() {
        return inviteMode;
    }

    public void setInviteMode(int inviteMode) {
        this.inviteMode = inviteMode;
    }

    @Override
    public int getBeInviteMode() {
        return beInviteMode;
    }

    public void setBeInviteMode(int beInviteMode) {
        this.beInviteMode = beInviteMode;
    }

    @Override
    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    @Override
    public int getExtensionUpdateMode() {
        return extensionUpdateMode;
    }

    public void setExtensionUpdateMode(int extensionUpdateMode) {
        this.extensionUpdateMode = extensionUpdateMode;
    }

    @Override
    public int getMuteMode() {
        return muteMode;
    }

    public void setMuteMode(int muteMode) {
        this.muteMode = muteMode;
    }

    @Override
    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return messageNotifyType;
    }

    /**
     * Stores null as readily as a constant, leaving the notify type unset again.
     */
    public void setMessageNotifyType(TeamMessageNotifyTypeEnum messageNotifyType) {
        this.messageNotifyType = messageNotifyType;
    }
}
