/*
 * An event from the server (a push, a sync or the answer to a request), read from its packet.
 */
package com.netease.nimlib.biz.event;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class BaseEvent extends com.netease.nimlib.biz.response.BaseEvent {

    public BaseEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public PacketHeader getContext() {
        return getHeader();
    }

    /**
     * True for the events of a team's messages.
     */
    public boolean isTeamEvent() {
        return false;
    }

    /**
     * Where the event came from, for the reports: 0, the link (the registry takes no other).
     */
    public int getSource() {
        return 0;
    }

    /**
     * A packet the SDK makes itself and hands to the dispatchers as if the link had read it: its
     * header and its body (the tagged body and what follows).
     */
    public static class Notification extends com.netease.nimlib.biz.response.ResponseParser.RawResponse {
    }

    /**
     * A request's failure found on this side (a timeout, a send that failed): the request's header
     * with the code, and no body.
     */
    public static class ErrorEvent extends BaseEvent {
        public ErrorEvent(PacketHeader header) {
            super(header, new PushPacket());
        }

        public static ErrorEvent create(PacketHeader request, int code) {
            PacketHeader header = new PacketHeader(request.getServiceId(), request.getCommandId());
            header.setSerialId(request.getSerialId());
            header.setResCode(code);
            return new ErrorEvent(header);
        }
    }

    /**
     * A request that could not go out: its parameters' header with the code.
     */
    public static class FailureEvent extends ErrorEvent {
        public FailureEvent(PacketHeader header) {
            super(header);
        }

        public static FailureEvent create(BaseRequest.Params params, int code) {
            PacketHeader header = new PacketHeader(params.getHeader().getServiceId(), params.getHeader().getCommandId());
            header.setSerialId(params.getHeader().getSerialId());
            header.setResCode(code);
            return new FailureEvent(header);
        }
    }

    /**
     * The tag the packet's header carries for it (its serial id).
     */
    public int getPacketTag() {
        return getHeader().getSerialId();
    }
}
