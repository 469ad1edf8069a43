/*
 * A pin change told to the V2 listeners: the state it left and the pin.
 */
package com.netease.nimlib.v2.message.model;

import com.netease.nimlib.sdk.v2.message.V2NIMMessagePin;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessagePinState;

public class MessagePinNotificationImpl {

    private final V2NIMMessagePinState pinState;
    private final V2NIMMessagePin pin;

    public MessagePinNotificationImpl(V2NIMMessagePinState pinState, V2NIMMessagePin pin) {
        this.pinState = pinState;
        this.pin = pin;
    }

    public V2NIMMessagePinState getPinState() {
        return pinState;
    }

    public V2NIMMessagePin getPin() {
        return pin;
    }
}
