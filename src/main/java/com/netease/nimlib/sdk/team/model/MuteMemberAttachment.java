/*
 * Members muted or unmuted ("data.mute" 1 or 0).
 */
package com.netease.nimlib.sdk.team.model;

import org.json.JSONObject;

public class MuteMemberAttachment extends MemberChangeAttachment {

    private final boolean mute;

    public MuteMemberAttachment(JSONObject data) {
        super(data);
        // Only a "mute" of exactly 1 counts as muted; 0, 2, a missing key or null data all give
        // false.
        mute = data != null && data.optInt("mute") == 1;
    }

    public boolean isMute() {
        return mute;
    }
}
