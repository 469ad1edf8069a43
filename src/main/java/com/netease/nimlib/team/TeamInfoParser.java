/*
 * A team's info as a notification carries it ("tinfo": the team's fields keyed by their tags) read
 * into the tagged fields the team classes take.
 */
package com.netease.nimlib.team;

import com.netease.nimlib.push.packet.pack.PushPacket;

import org.json.JSONObject;

import java.util.Iterator;

public final class TeamInfoParser {

    private TeamInfoParser() {
    }

    /**
     * Keys that are no tag are left out.
     */
    public static PushPacket parseTeam(JSONObject tinfo) {
        PushPacket fields = new PushPacket();
        Iterator<String> keys = tinfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                fields.put(Integer.parseInt(key), tinfo.optString(key));
            } catch (NumberFormatException ignored) {
                // not a tag
            }
        }
        return fields;
    }
}
