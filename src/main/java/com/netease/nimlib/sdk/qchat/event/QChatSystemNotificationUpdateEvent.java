/*
 * Told to QChat observers: a system notification was updated.
 */
package com.netease.nimlib.sdk.qchat.event;

public class QChatSystemNotificationUpdateEvent {
}
