/*
 * Reads a signalling event's body as a V2 event.
 */
package com.netease.nimlib.v2.signalling.convert;

import com.netease.nimlib.avsignalling.parser.SignallingEventParser;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;

import org.json.JSONObject;

public final class V2SignallingConverter {

    private V2SignallingConverter() {
    }

    /**
     * Null when the attach is not JSON or names no known type.
     */
    public static V2NIMSignallingEvent toV2Event(Property property) {
        JSONObject json = SignallingEventParser.attach(property);
        if (json == null || SignallingEventType.typeOfValue(json.optInt("type")) == SignallingEventType.UN_KNOW) {
            return null;
        }
        return new V2NIMSignallingEvent(json.optInt("type"), json.optString("channelId"), json.optString("from"),
                json.optString("to", null), json.optLong("time"));
    }
}
