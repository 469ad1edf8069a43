/*
 * A message pinned, pushed to this client: the message's key (tag 1 the session type, 2 the
 * sender, 3 the receiver, 4 the time, 5 the server id, 6 the uuid) and its pin (tag 7 who pinned
 * it, 8 the extension, 9 and 10 the create and update times).
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.session.MsgPinImpl;

public class MsgPinAddedNotify extends BaseEvent {

    public MsgPinAddedNotify(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public MessageKey getMessageKey() {
        return toMessageKey(getPacket());
    }

    public MsgPinImpl getPin() {
        return toPin(getPacket());
    }

    static MessageKey toMessageKey(PushPacket p) {
        return new MessageKey(SessionTypeEnum.typeOfValue(p.getInteger(1)), p.getString(2), p.getString(3),
                p.getLong(4), p.getLong(5), p.getString(6));
    }

    static MsgPinImpl toPin(PushPacket p) {
        return new MsgPinImpl(p.getString(7), p.getString(8), p.getLong(9), p.getLong(10));
    }
}
