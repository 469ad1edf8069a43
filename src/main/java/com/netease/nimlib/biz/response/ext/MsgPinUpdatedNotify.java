/*
 * A message's pin updated, pushed to this client (see MsgPinAddedNotify for the tags).
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.session.MsgPinImpl;

/**
 * Same tags as a pin added; both getters defer to MsgPinAddedNotify's static helpers, which is why
 * those helpers have package access there.
 */
public class MsgPinUpdatedNotify extends BaseEvent {

    public MsgPinUpdatedNotify(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public MessageKey getMessageKey() {
        return MsgPinAddedNotify.toMessageKey(getPacket());
    }

    public MsgPinImpl getPin() {
        // Built from tags 7 to 10 on every call, so each call returns a new object.
        return MsgPinAddedNotify.toPin(getPacket());
    }
}
