/*
 * Reads a signalling event from its body: tag 0x13 the attach, JSON with the event's type, the
 * channel (channelId, channelName, channelType, creator), who acted (from), whom it concerns
 * (to, uid) and when (time).
 */
package com.netease.nimlib.avsignalling.parser;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserJoinEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserLeaveEvent;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignallingEventParser {

    private SignallingEventParser() {
    }

    /**
     * The attach as JSON; null when it is missing or not JSON.
     */
    public static JSONObject attach(Property property) {
        String attach = property.getString(0x13);
        if (attach == null) {
            return null;
        }
        try {
            return new JSONObject(attach);
        } catch (JSONException e) {
            Logger2.warn("SignallingEventParser", "bad attach: " + attach);
            return null;
        }
    }

    public static SignallingEventType parseType(Property property) {
        JSONObject json = attach(property);
        return json == null ? SignallingEventType.UN_KNOW : SignallingEventType.typeOfValue(json.optInt("type"));
    }

    public static ChannelBaseInfo parseChannel(JSONObject json) {
        return new ChannelBaseInfo(json.optString("channelId"), json.optString("channelName"), json.optInt("channelType"), json.optString("creator"));
    }

    /**
     * Null when the attach is not JSON.
     */
    public static ChannelCommonEvent parseEvent(Property property, SignallingEventType type) {
        JSONObject json = attach(property);
        if (json == null) {
            return null;
        }
        ChannelBaseInfo channel = parseChannel(json);
        String from = json.optString("from");
        long time = json.optLong("time");
        switch (type) {
            case JOIN:
                return new UserJoinEvent(channel, from, type, time, new MemberInfo(from, json.optLong("uid"), time));
            case LEAVE:
                return new UserLeaveEvent(channel, from, type, time, new MemberInfo(from, json.optLong("uid"), time));
            case ACCEPT:
            case REJECT:
                return new InviteAckEvent(channel, from, type, time, json.optString("to"));
            default:
                return new ChannelCommonEvent(channel, from, type, time);
        }
    }
}
