/*
 * Server member model filled either from a push packet or from a JSON object keyed by the same tag
 * numbers as strings: 1 server id, 3 account, 4 nick, 5 avatar, 6 custom, 7 member type, 8 join
 * time, 9 inviter, 10 valid, 11 and 12 create and update times. Fields are protected, so
 * subclasses can fill them directly. Public setters for account, server id and both times let code
 * build a member without a packet. When tag 10 is missing, both parsers mark the member valid.
 */
package com.netease.nimlib.qchat.model;

import com.netease.nimlib.log.debug.LogDesensitizer;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.qchat.enums.QChatMemberType;
import com.netease.nimlib.sdk.qchat.model.QChatServerMember;

import org.json.JSONObject;

public class QChatServerMemberImpl implements QChatServerMember {
    /**
     * 服务器ID
     */
    protected long serverId;

    /**
     * 获取成员 accid
     */
    protected String accid;

    /**
     * 获取昵称
     */
    protected String nick;

    /**
     * 获取成员头像
     */
    protected String avatar;

    /**
     * 获取自定义信息
     */
    protected String custom;

    /**
     * 获取成员类型 {@link QChatMemberType}
     */
    protected QChatMemberType type;

    /**
     * 获取加入时间
     */
    protected long joinTime;

    /**
     * 获取邀请人账号
     */
    protected String inviter;

    /**
     * 是否有效
     */
    protected boolean valid;

    /**
     * 获取创建时间
     */
    protected long createTime;

    /**
     * 获取成员信息更新时间
     */
    protected long updateTime;

    public QChatServerMemberImpl() {
        // Members start as Normal; both parsers replace it from tag 7, and fromJson keeps Normal
        // when that tag is missing or not a number.
        type = QChatMemberType.Normal;
    }


    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String getAccid() {
        return accid;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getCustom() {
        return custom;
    }

    @Override
    public String getInviter() {
        return inviter;
    }

    @Override
    public long getJoinTime() {
        return joinTime;
    }

    @Override
    public String getNick() {
        return nick;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    @Override
    public QChatMemberType getType() {
        return type;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void setCustom(String custom) {
        this.custom = custom;
    }

    @Override
    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    public void setType(QChatMemberType type) {
        this.type = type;
    }

    @Override
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        return "QChatServerMemberImpl{" +
               "serverId=" + serverId +
               ", accid='" + accid + '\'' +
               ", nick='" + LogDesensitizer.maskUrlForLog((CharSequence) nick) + '\'' +
               ", avatar='" + avatar + '\'' +
               ", custom='" + custom + '\'' +
               ", type=" + type +
               ", joinTime=" + joinTime +
               ", inviter='" + inviter + '\'' +
               ", valid=" + valid +
               ", createTime=" + createTime +
               ", updateTime=" + updateTime +
               '}';
    }

    /**
     * Returns null for a null packet. Only tag 10 is checked with has(): absent means valid, and
     * any nonzero value also counts as valid.
     */
    public static QChatServerMemberImpl fromPacket(final PushPacket packet) {
        if (packet == null) {
            return null;
        }
        QChatServerMemberImpl impl = new QChatServerMemberImpl();
        impl.serverId = packet.getLong(1);
        impl.accid = packet.getString(3);
        impl.nick = packet.getString(4);
        impl.avatar = packet.getString(5);
        impl.custom = packet.getString(6);
        impl.type = QChatMemberType.typeOfValue(packet.getInteger(7));
        impl.joinTime = packet.getLong(8);
        impl.inviter = packet.getString(9);
        if (packet.has(10)) {
            impl.valid = packet.getInteger(10) != 0;
        } else {
            impl.valid = true;
        }
        impl.createTime = packet.getLong(11);
        impl.updateTime = packet.getLong(12);
        return impl;
    }

    /**
     * Returns the interface type, unlike fromPacket. Each key is read and parsed in its own try
     * block, so one missing or malformed value skips only that field; a null jsonObject gives a
     * member with defaults, Normal type and valid true, never null.
     */
    public static QChatServerMember fromJson(JSONObject jsonObject) {
        QChatServerMemberImpl impl = new QChatServerMemberImpl();
        try {
            impl.serverId = Long.parseLong(jsonObject.getString(String.valueOf(1)));
        } catch (Exception ignored) {}
        try {
            impl.accid = jsonObject.getString(String.valueOf(3));
        } catch (Exception ignored) {}
        try {
            impl.nick = jsonObject.getString(String.valueOf(4));
        } catch (Exception ignored) {}
        try {
            impl.avatar = jsonObject.getString(String.valueOf(5));
        } catch (Exception ignored) {}
        try {
            impl.custom = jsonObject.getString(String.valueOf(6));
        } catch (Exception ignored) {}
        try {
            impl.type = QChatMemberType.typeOfValue(Integer.parseInt(jsonObject.getString(String.valueOf(7))));
        } catch (Exception ignored) {}
        try {
            impl.joinTime = Long.parseLong(jsonObject.getString(String.valueOf(8)));
        } catch (Exception ignored) {}
        try {
            impl.inviter = jsonObject.getString(String.valueOf(9));
        } catch (Exception ignored) {}
        try {
            // A failed parse sets valid to true, so only a tag 10 value that parses to 0 yields an
            // invalid member.
            impl.valid = Integer.parseInt(jsonObject.getString(String.valueOf(10))) != 0;
        } catch (Exception ignored) {
            impl.valid = true;
        }
        try {
            impl.createTime = Long.parseLong(jsonObject.getString(String.valueOf(11)));
        } catch (Exception ignored) {}
        try {
            impl.updateTime = Long.parseLong(jsonObject.getString(String.valueOf(12)));
        } catch (Exception ignored) {}
        return impl;
    }
}
