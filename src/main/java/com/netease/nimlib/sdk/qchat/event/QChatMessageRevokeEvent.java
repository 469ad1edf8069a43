/*
 * Told to QChat observers: a message was revoked.
 */
package com.netease.nimlib.sdk.qchat.event;

public class QChatMessageRevokeEvent {
}
