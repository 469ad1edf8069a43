/*
 * Deprecated fluent builder that records team fields and, in build(), copies them onto a new
 * TeamImpl. Enum fields are converted to their int values, and a null enum skips its setter. Some
 * outputs come from a combination of inputs: the valid and member flags fall back to myTeam, the
 * mute mode falls back to allMute, and the notify type is derived from mute and onlyManagerNotify
 * when it is not given directly. For those inputs the builder keeps Boolean and Integer objects,
 * so "never set" (null) differs from false or 0. level() and memberLimit() write the same field.
 */
package com.netease.nimlib.v1.builder;

import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.team.TeamImpl;

@Deprecated
public final class TeamBuilder {
    /**
     * Boxed so that null means never set. Any call to allMute(), even allMute(false), counts as
     * set for build().
     */
    private Boolean allMute;
    private String announcement;
    private TeamBeInviteModeEnum beInviteMode;
    private long bits;
    private String config;
    private long createTime;
    private String creator;
    private String extServer;
    private String extension;
    private TeamExtensionUpdateModeEnum extensionUpdateMode;
    private String icon;
    private String id;
    private String introduce;
    private TeamInviteModeEnum inviteMode;
    /**
     * Written by both level() and memberLimit(); whichever is called last decides the value.
     */
    private int level;
    private int memberCount;
    /**
     * Null unless memberFlag() was called. In that case build() derives the flag from myTeam.
     */
    private Integer memberFlag;
    private long membersTimeTag;
    private TeamMessageNotifyTypeEnum messageNotifyType;
    private Boolean mute;
    private TeamAllMuteModeEnum muteMode;
    private Boolean myTeam;
    private String name;
    private Boolean onlyManagerNotify;
    private TeamTypeEnum type;
    private TeamUpdateModeEnum updateMode;
    private long updateTime;
    /**
     * Null unless validFlag() was called. In that case build() derives the flag from myTeam.
     */
    private Integer validFlag;
    private VerifyTypeEnum verifyType;

    public static TeamBuilder builder() {
        return new TeamBuilder();
    }

    private TeamBuilder() {
    }

    public TeamBuilder allMute(boolean allMute) {
        this.allMute = allMute;
        return this;
    }

    public TeamBuilder announcement(String announcement) {
        this.announcement = announcement;
        return this;
    }

    public TeamBuilder beInviteMode(TeamBeInviteModeEnum beInviteMode) {
        this.beInviteMode = beInviteMode;
        return this;
    }

    public TeamBuilder bits(long bits) {
        this.bits = bits;
        return this;
    }

    public Team build() {
        TeamImpl ti = new TeamImpl();
        ti.setId(id);
        ti.setName(name);
        ti.setIcon(icon);
        // A type left null skips setType, so TeamImpl keeps the value it has after construction.
        if (type != null) {
            ti.setType(type.getValue());
        }
        ti.setCreator(creator);
        ti.setLevel(level);
        ti.setIntroduce(introduce);
        ti.setAnnouncement(announcement);
        ti.setConfig(config);
        if (verifyType != null) {
            ti.setVerifyType(verifyType.getValue());
        }
        ti.setMemberCount(memberCount);
        ti.setMembersTimeTag(membersTimeTag);
        // An explicit flag wins; otherwise both flags follow myTeam. Example: myTeam(true) alone
        // gives validFlag 1 and memberFlag 1. validFlag(0) with myTeam(true) gives 0 and 1. With
        // nothing set, both become 0.
        ti.setValidFlag(validFlag != null ? validFlag : (Boolean.TRUE.equals(myTeam) ? 1 : 0));
        ti.setMemberFlag(memberFlag != null ? memberFlag : (Boolean.TRUE.equals(myTeam) ? 1 : 0));
        ti.setUpdateTime(updateTime);
        ti.setCreateTime(createTime);
        ti.setExtension(extension);
        ti.setExtServer(extServer);
        ti.setBits(bits);
        // mute is copied as given, apart from its use in deriving the notify type below.
        if (mute != null) {
            ti.setMute(mute);
        }
        if (inviteMode != null) {
            ti.setInviteMode(inviteMode.getValue());
        }
        if (beInviteMode != null) {
            ti.setBeInviteMode(beInviteMode.getValue());
        }
        if (updateMode != null) {
            ti.setUpdateMode(updateMode.getValue());
        }
        if (extensionUpdateMode != null) {
            ti.setExtensionUpdateMode(extensionUpdateMode.getValue());
        }
        // muteMode takes precedence over allMute. allMute(true) maps to MuteNormal and
        // allMute(false) to Cancel. When neither is set, setMuteMode is not called.
        if (muteMode != null) {
            ti.setMuteMode(muteMode.getValue());
        } else if (allMute != null) {
            ti.setMuteMode(allMute ? TeamAllMuteModeEnum.MuteNormal.getValue() : TeamAllMuteModeEnum.Cancel.getValue());
        }
        // An explicit messageNotifyType wins. Otherwise mute(true) gives Mute, even if
        // onlyManagerNotify(true) was also called. Example: mute(false) with
        // onlyManagerNotify(true) gives Manager, mute(false) alone gives All, and with neither set
        // setMessageNotifyType is not called.
        if (messageNotifyType != null) {
            ti.setMessageNotifyType(messageNotifyType);
        } else {
            if (Boolean.TRUE.equals(mute)) {
                ti.setMessageNotifyType(TeamMessageNotifyTypeEnum.Mute);
            } else if (Boolean.TRUE.equals(onlyManagerNotify)) {
                ti.setMessageNotifyType(TeamMessageNotifyTypeEnum.Manager);
            } else if (mute != null || onlyManagerNotify != null) {
                ti.setMessageNotifyType(TeamMessageNotifyTypeEnum.All);
            }
        }
        return ti;
    }

    public TeamBuilder config(String config) {
        this.config = config;
        return this;
    }

    public TeamBuilder createTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public TeamBuilder creator(String creator) {
        this.creator = creator;
        return this;
    }

    public TeamBuilder extServer(String extServer) {
        this.extServer = extServer;
        return this;
    }

    public TeamBuilder extension(String extension) {
        this.extension = extension;
        return this;
    }

    public TeamBuilder extensionUpdateMode(TeamExtensionUpdateModeEnum extensionUpdateMode) {
        this.extensionUpdateMode = extensionUpdateMode;
        return this;
    }

    public TeamBuilder icon(String icon) {
        this.icon = icon;
        return this;
    }

    public TeamBuilder id(String id) {
        this.id = id;
        return this;
    }

    public TeamBuilder introduce(String introduce) {
        this.introduce = introduce;
        return this;
    }

    public TeamBuilder inviteMode(TeamInviteModeEnum inviteMode) {
        this.inviteMode = inviteMode;
        return this;
    }

    public TeamBuilder level(int level) {
        this.level = level;
        return this;
    }

    public TeamBuilder memberCount(int memberCount) {
        this.memberCount = memberCount;
        return this;
    }

    public TeamBuilder memberFlag(int memberFlag) {
        this.memberFlag = memberFlag;
        return this;
    }

    /**
     * Stores into level, the same field that level() sets.
     */
    public TeamBuilder memberLimit(int memberLimit) {
        this.level = memberLimit;
        return this;
    }

    public TeamBuilder membersTimeTag(long membersTimeTag) {
        this.membersTimeTag = membersTimeTag;
        return this;
    }

    public TeamBuilder messageNotifyType(TeamMessageNotifyTypeEnum messageNotifyType) {
        this.messageNotifyType = messageNotifyType;
        return this;
    }

    public TeamBuilder mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public TeamBuilder muteMode(TeamAllMuteModeEnum muteMode) {
        this.muteMode = muteMode;
        return this;
    }

    /**
     * Only consulted when validFlag or memberFlag was not set explicitly.
     */
    public TeamBuilder myTeam(boolean myTeam) {
        this.myTeam = myTeam;
        return this;
    }

    public TeamBuilder name(String name) {
        this.name = name;
        return this;
    }

    public TeamBuilder onlyManagerNotify(boolean onlyManagerNotify) {
        this.onlyManagerNotify = onlyManagerNotify;
        return this;
    }

    public TeamBuilder type(TeamTypeEnum type) {
        this.type = type;
        return this;
    }

    public TeamBuilder updateMode(TeamUpdateModeEnum updateMode) {
        this.updateMode = updateMode;
        return this;
    }

    public TeamBuilder updateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public TeamBuilder validFlag(int validFlag) {
        this.validFlag = validFlag;
        return this;
    }

    public TeamBuilder verifyType(VerifyTypeEnum verifyType) {
        this.verifyType = verifyType;
        return this;
    }
}
