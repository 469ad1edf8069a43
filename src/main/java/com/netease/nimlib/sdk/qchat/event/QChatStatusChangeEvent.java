/*
 * QChat's login status changed.
 */
package com.netease.nimlib.sdk.qchat.event;

import com.netease.nimlib.sdk.StatusCode;

public class QChatStatusChangeEvent {

    private final StatusCode status;

    public QChatStatusChangeEvent(StatusCode status) {
        this.status = status;
    }

    public StatusCode getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Prints as QChatStatusChangeEvent{X}, where X is the StatusCode's own string form, or
        // null when the status is null.
        return "QChatStatusChangeEvent{" + status + "}";
    }
}
