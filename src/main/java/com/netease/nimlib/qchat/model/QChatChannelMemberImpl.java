/*
 * An immutable channel-member model whose fields are all final and set once by the constructor.
 * fromPacket reads tags 1 to 7 of a PushPacket and passes them in constructor order, so tag 3
 * becomes the avatar even though it is read after accid and nick.
 */
package com.netease.nimlib.qchat.model;

import com.netease.nimlib.log.debug.LogDesensitizer;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.qchat.model.QChatChannelMember;

public class QChatChannelMemberImpl implements QChatChannelMember {

    private final long serverId;

    private final long channelId;

    private final String avatar;

    private final String accid;

    private final String nick;

    private final long createTime;

    private final long updateTime;

    /**
     * The parameter order puts avatar before accid and nick, which differs from the tag order.
     * These are all Strings, so swapping two arguments compiles and silently mislabels the values.
     */
    public QChatChannelMemberImpl(long serverId, long channelId, String avatar, String accid, String nick, long createTime, long updateTime) {
        this.serverId = serverId;
        this.channelId = channelId;
        this.avatar = avatar;
        this.accid = accid;
        this.nick = nick;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Returns null for a null packet. Every tag is read without a presence check, so absent tags
     * take whatever PushPacket returns for them.
     */
    public static QChatChannelMemberImpl fromPacket(PushPacket packet) {
        if (packet == null) {
            return null;
        }
        long serverId = packet.getLong(1);
        long channelId = packet.getLong(2);
        String accid = packet.getString(4);
        String nick = packet.getString(5);
        String avatar = packet.getString(3);
        long createTime = packet.getLong(6);
        long updateTime = packet.getLong(7);
        return new QChatChannelMemberImpl(serverId, channelId, avatar, accid, nick, createTime, updateTime);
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
    public long getChannelId() {
        return channelId;
    }

    @Override
    public long getCreateTime() {
        return createTime;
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
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        // Only the nick is passed through LogDesensitizer.maskUrlForLog. Avatar and accid are
        // printed as stored.
        return "QChatChannelMemberImpl{" +
                "serverId=" + serverId +
                ", channelId=" + channelId +
                ", avatar='" + avatar + '\'' +
                ", accid='" + accid + '\'' +
                ", nick='" + LogDesensitizer.maskUrlForLog((CharSequence) nick) + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
