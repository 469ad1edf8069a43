/*
 * A QChat system notification. Packet tags: 1 server, 2 channel, 3 from account, 5 from nick,
 * 6 time, 8 extension JSON.
 */
package com.netease.nimlib.qchat.model;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.qchat.model.QChatSystemNotification;

/**
 * A read-only copy of one notification packet: only fromPacket fills the fields, and there are no
 * setters.
 */
public class QChatSystemNotificationImpl implements QChatSystemNotification {

    private long serverId;
    private long channelId;
    private String fromAccount;
    private String fromNick;
    private long time;
    private String extension;

    /**
     * Each field is read by its tag; tags 4 and 7 are not read, and a missing tag gives whatever
     * getLong or getString returns for it.
     */
    public static QChatSystemNotificationImpl fromPacket(PushPacket packet) {
        QChatSystemNotificationImpl notification = new QChatSystemNotificationImpl();
        notification.serverId = packet.getLong(1);
        notification.channelId = packet.getLong(2);
        notification.fromAccount = packet.getString(3);
        notification.fromNick = packet.getString(5);
        notification.time = packet.getLong(6);
        notification.extension = packet.getString(8);
        return notification;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public long getTime() {
        return time;
    }

    /**
     * The extension stays a raw JSON string; nothing here parses it.
     */
    public String getExtension() {
        return extension;
    }
}
