package com.netease.nimlib.report.type;

/**
 * The kind of session a report is about, apart from the conversation types (SessionTypeEnum).
 */
public enum SessionType {
    ChatRoom(10001);

    private final int value;

    SessionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
