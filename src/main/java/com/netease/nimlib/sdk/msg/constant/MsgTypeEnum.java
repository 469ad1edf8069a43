/*
 * The kind of a message's content.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(0),
    image(1),
    audio(2),
    video(3),
    notification(5),
    file(6),
    custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * text for an unknown value.
     */
    public static MsgTypeEnum typeOfValue(int value) {
        // Linear search of the seven constants; a value with no constant, such as 4 or 7, falls
        // through to text, so an unknown kind cannot be told apart from a real text message.
        for (MsgTypeEnum each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return text;
    }
}
