/*
 * Told to QChat observers: another client of the account logged in or out.
 */
package com.netease.nimlib.sdk.qchat.event;

public class QChatMultiSpotLoginEvent {
}
