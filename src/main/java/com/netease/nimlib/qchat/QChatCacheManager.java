/*
 * The QChat messages received since the login, by uuid; cleared when the session ends. The
 * transformers pick, from an entry (uuid → message), the message or the uuid when the message
 * belongs to the given channel, and null otherwise.
 */
package com.netease.nimlib.qchat;

import com.netease.nimlib.qchat.model.QChatMessageImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class QChatCacheManager {

    private static final QChatCacheManager instance = new QChatCacheManager();

    private final Map<String, QChatMessageImpl> messages = new ConcurrentHashMap<>();

    public static QChatCacheManager getInstance() {
        return instance;
    }

    public void cacheMessage(QChatMessageImpl message) {
        if (message != null && message.getUuid() != null) {
            messages.put(message.getUuid(), message);
        }
    }

    public QChatMessageImpl getMessage(String uuid) {
        return uuid == null ? null : messages.get(uuid);
    }

    public void clear() {
        messages.clear();
    }

    public static Object transformByValue(Long channelId, Map.Entry entry) {
        Object value = entry.getValue();
        return inChannel(channelId, value) ? value : null;
    }

    public static Object transformByKey(Long channelId, Map.Entry entry) {
        return inChannel(channelId, entry.getValue()) ? entry.getKey() : null;
    }

    private static boolean inChannel(Long channelId, Object value) {
        return value instanceof QChatMessageImpl && channelId != null && ((QChatMessageImpl) value).getChannelId() == channelId;
    }
}
