/*
 * Event built by copying the server, channel, sender, time and extension out of a system
 * notification. The extension is kept as a raw string and turned into a map only when getExtension
 * is called.
 */
package com.netease.nimlib.qchat.model;

import com.netease.nimlib.session.MessageIgnoreChecker;
import com.netease.nimlib.sdk.qchat.model.QChatTypingEvent;

import java.util.Map;

public class QChatTypingEventImpl implements QChatTypingEvent {
    private long serverId;
    private long channelId;
    private String fromAccount;
    private String fromNick;
    private long time;
    private String extension;

    /**
     * Copies values once, so later changes to the notification do not reach this event.
     */
    public static QChatTypingEventImpl fromNotification(QChatSystemNotificationImpl notification) {
        QChatTypingEventImpl event = new QChatTypingEventImpl();
        event.serverId = notification.getServerId();
        event.channelId = notification.getChannelId();
        event.fromAccount = notification.getFromAccount();
        event.fromNick = notification.getFromNick();
        event.time = notification.getTime();
        event.extension = notification.getExtension();
        return event;
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    @Override
    public Map<String, Object> getExtension() {
        // Converts the stored string on every call rather than caching a map.
        return MessageIgnoreChecker.jsonToMap(extension);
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
    public long getServerId() {
        return serverId;
    }

    @Override
    public long getTime() {
        return time;
    }
}
