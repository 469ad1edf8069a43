/*
 * A packet from the server as a handler sees it: the response with its tagged body, and the
 * request of this client it answers (null for a push).
 */
package com.netease.nimlib.biz.response;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class BaseEvent extends Response {

    private BaseRequest request;

    public BaseEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    /**
     * Reads what follows the tagged body (a list of bodies, for the events that carry one); the
     * registry calls it once the event is made.
     */
    public void unpackBody(PacketBuffer rest) {
    }

    public int getResultCode() {
        return getResCode();
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }
}
