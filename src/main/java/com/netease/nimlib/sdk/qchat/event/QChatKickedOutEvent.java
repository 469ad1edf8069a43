/*
 * This client was kicked out of QChat: the reason, and the device that did it.
 */
package com.netease.nimlib.sdk.qchat.event;

public class QChatKickedOutEvent {

    private final int reason;
    private final String fromDevice;

    public QChatKickedOutEvent(int reason, String fromDevice) {
        this.reason = reason;
        this.fromDevice = fromDevice;
    }

    public int getReason() {
        return reason;
    }

    public String getFromDevice() {
        return fromDevice;
    }
}
