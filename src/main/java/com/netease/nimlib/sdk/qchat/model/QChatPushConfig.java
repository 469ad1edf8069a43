/*
 * QChat's push settings (no-disturb), as the observers are told of them.
 */
package com.netease.nimlib.sdk.qchat.model;

public interface QChatPushConfig {
}
