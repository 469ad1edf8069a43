/*
 * The channels the account is in, synced at login: their bodies after the tagged body, each with
 * tag 0x13 the channel as JSON (channelId, channelName, channelType, creator) and tag 0x14 its
 * members as a JSON array (account, uid, joinTime).
 */
package com.netease.nimlib.avsignalling.response;

import com.netease.nimlib.avsignalling.parser.SignallingEventParser;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class SyncChannelsResponse extends BaseEvent {

    private final ArrayList<ChannelFullInfo> channels = new ArrayList<>();

    public SyncChannelsResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    /**
     * A channel whose JSON can't be read is left out.
     */
    @Override
    public void unpackBody(PacketBuffer rest) {
        for (PushPacket each : PacketUtils.getList(rest)) {
            JSONObject channel = SignallingEventParser.attach(new Property(each));
            if (channel == null) {
                continue;
            }
            ArrayList<MemberInfo> members = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(each.getString(0x14) == null ? "[]" : each.getString(0x14));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject m = array.getJSONObject(i);
                    members.add(new MemberInfo(m.optString("account"), m.optLong("uid"), m.optLong("joinTime")));
                }
            } catch (JSONException e) {
                continue;
            }
            channels.add(new ChannelFullInfo(SignallingEventParser.parseChannel(channel), members));
        }
    }

    public ArrayList<SyncChannelListEvent> getEvents() {
        ArrayList<SyncChannelListEvent> events = new ArrayList<>();
        for (ChannelFullInfo channel : channels) {
            events.add(new SyncChannelListEvent(channel));
        }
        return events;
    }

    public ArrayList<ChannelFullInfo> getV2Channels() {
        return channels;
    }
}
