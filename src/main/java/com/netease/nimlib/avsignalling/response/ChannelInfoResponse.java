/*
 * A channel as the server answers it: tags 1 id, 2 name, 3 kind, 4 creator; then its members,
 * each with tags 1 account, 2 uid, 3 join time.
 */
package com.netease.nimlib.avsignalling.response;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

import java.util.ArrayList;

public class ChannelInfoResponse extends BaseEvent {

    /**
     * Filled only by unpackBody, so it stays empty until the body after the tagged fields has been
     * unpacked.
     */
    private final ArrayList<MemberInfo> members = new ArrayList<>();

    public ChannelInfoResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        // Members are appended in list order; a second unpackBody call would append them again.
        for (PushPacket each : PacketUtils.getList(rest)) {
            members.add(new MemberInfo(each.getString(1), each.getLong(2), each.getLong(3)));
        }
    }

    public ChannelBaseInfo getChannelBaseInfo() {
        // Builds a new ChannelBaseInfo from the tagged body on each call, so callers never share
        // one object.
        PushPacket p = getPacket();
        return new ChannelBaseInfo(p.getString(1), p.getString(2), p.getInteger(3), p.getString(4));
    }

    public ArrayList<MemberInfo> getMembers() {
        return members;
    }
}
