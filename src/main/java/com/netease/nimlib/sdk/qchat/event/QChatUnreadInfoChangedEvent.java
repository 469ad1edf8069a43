/*
 * Told to QChat observers: channels' unread counts changed.
 */
package com.netease.nimlib.sdk.qchat.event;

public class QChatUnreadInfoChangedEvent {
}
