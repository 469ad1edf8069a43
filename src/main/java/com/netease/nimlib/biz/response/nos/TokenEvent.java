/*
 * The answer to a UrlRequest: 1 the download token.
 */
package com.netease.nimlib.biz.response.nos;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class TokenEvent extends BaseEvent {

    public TokenEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    /**
     * Tag 1 of the tagged body, read anew on each call; the token is not stored in a field.
     */
    public String getToken() {
        return getPacket().getString(1);
    }
}
