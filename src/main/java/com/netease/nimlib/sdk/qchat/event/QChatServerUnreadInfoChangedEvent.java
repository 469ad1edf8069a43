/*
 * Told to QChat observers: a server's unread counts changed.
 */
package com.netease.nimlib.sdk.qchat.event;

public class QChatServerUnreadInfoChangedEvent {
}
