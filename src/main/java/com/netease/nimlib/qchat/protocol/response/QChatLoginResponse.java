/*
 * The answer to QChat's login (or its 408 when none came): 1 the account, 2 the login's config.
 */
package com.netease.nimlib.qchat.protocol.response;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class QChatLoginResponse extends BaseEvent {

    public QChatLoginResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public String getAccount() {
        return getPacket().getString(1);
    }

    public String getConfig() {
        return getPacket().getString(2);
    }
}
