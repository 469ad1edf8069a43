/*
 * Told to QChat observers: a message was deleted.
 */
package com.netease.nimlib.sdk.qchat.event;

public class QChatMessageDeleteEvent {
}
