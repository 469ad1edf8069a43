/*
 * A pinned message: its key and its pin.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.model.MessageKey;

/**
 * Pairs a message's key with its pin; both fields are final and set only by the constructor, so a
 * record cannot change once made.
 */
public class MsgPinRecord {

    private final MessageKey key;
    private final MsgPinImpl pin;

    public MsgPinRecord(MessageKey key, MsgPinImpl pin) {
        this.key = key;
        this.pin = pin;
    }

    public MessageKey getKey() {
        return key;
    }

    public MsgPinImpl getPin() {
        return pin;
    }
}
