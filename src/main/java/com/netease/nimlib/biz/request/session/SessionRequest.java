/*
 * Acks sessions read up to a time (service 7, command 30): tag 1 the sessions, a JSON array of
 * [type, id, time] (see SessionHeader).
 */
package com.netease.nimlib.biz.request.session;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.session.SessionHeader;

import org.json.JSONArray;

import java.util.List;

/**
 * Reads each held packet as a SessionHeader and turns it into one [type, id, time] entry, so the
 * body has one entry per packet, in list order. The packets themselves stay available through
 * getPackets.
 */
public class SessionRequest extends BaseRequest {

    private final List<PushPacket> packets;

    public SessionRequest(List<PushPacket> packets) {
        this.packets = packets;
    }

    @Override
    public byte getServiceId() {
        return 7;
    }

    @Override
    public byte getCommandId() {
        return 30;
    }

    @Override
    public PushPacket packRequest() {
        // An empty packet list yields "[]" at tag 1.
        JSONArray sessions = new JSONArray();
        for (PushPacket packet : packets) {
            SessionHeader header = SessionHeader.from(packet);
            // The type goes in as its numeric value, so a session of type value 0, id "a" and time
            // 100 becomes [0,"a",100].
            sessions.put(new JSONArray().put(header.getSessionType().getValue()).put(header.getSessionId()).put(header.getTime()));
        }
        return new PushPacket().put(1, sessions.toString());
    }

    public List<PushPacket> getPackets() {
        return packets;
    }
}
