/*
 * Publishing an event to the account's subscribers; its answer completes the event with the
 * fields the server gave it.
 */
package com.netease.nimlib.biz.result.notify;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.notification.NotificationEvent;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class CommandResult extends BaseRequest {

    private final NotificationEvent event;

    public CommandResult(NotificationEvent event) {
        this.event = event;
    }

    @Override
    public byte getServiceId() {
        return 14;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }

    @Override
    public PushPacket packRequest() {
        return event.toPacket();
    }

    public NotificationEvent getEvent() {
        return event;
    }
}
