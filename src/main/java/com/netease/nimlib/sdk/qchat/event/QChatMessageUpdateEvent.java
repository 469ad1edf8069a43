/*
 * Told to QChat observers: a message was updated.
 */
package com.netease.nimlib.sdk.qchat.event;

public class QChatMessageUpdateEvent {
}
