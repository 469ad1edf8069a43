/*
 * Where a message's pin stands after a change.
 */
package com.netease.nimlib.sdk.v2.message.enums;

public enum V2NIMMessagePinState {
    V2NIM_MESSAGE_PIN_STEATE_NOT_PINNED,
    V2NIM_MESSAGE_PIN_STEATE_PINNED,
    V2NIM_MESSAGE_PIN_STEATE_UPDATED
}
