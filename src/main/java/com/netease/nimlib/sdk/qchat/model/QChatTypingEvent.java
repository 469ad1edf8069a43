/*
 * Someone is typing in a QChat channel.
 */
package com.netease.nimlib.sdk.qchat.model;

import java.util.Map;

public interface QChatTypingEvent {
    long getChannelId();

    Map<String, Object> getExtension();

    String getFromAccount();

    String getFromNick();

    long getServerId();

    long getTime();
}
