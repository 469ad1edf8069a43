/*
 * A notification that changes members: the accounts it concerns ("data.ids").
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class MemberChangeAttachment extends NotificationAttachment {

    /**
     * Never null; it stays empty when no ids were given.
     */
    private final ArrayList<String> targets = new ArrayList<>();

    public MemberChangeAttachment(JSONObject data) {
        // A null data, or an "ids" key that is missing or not an array, leaves targets empty and
        // throws nothing.
        JSONArray ids = data == null ? null : data.optJSONArray("ids");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                // optString turns a non-string entry into text, so the number 7 becomes "7".
                targets.add(ids.optString(i));
            }
        }
    }

    /**
     * Returns the field itself, so anything the caller changes in the list shows in later calls.
     */
    public ArrayList<String> getTargets() {
        return targets;
    }
}
