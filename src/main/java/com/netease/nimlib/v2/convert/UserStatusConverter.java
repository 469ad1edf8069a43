/*
 * A status event's packet (tag 2 the status value, 5 the publisher, 6 the publish time) as the
 * V2 user status.
 */
package com.netease.nimlib.v2.convert;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.subscription.model.V2NIMUserStatus;

public final class UserStatusConverter {

    private UserStatusConverter() {
    }

    public static V2NIMUserStatus convert(PushPacket packet) {
        return new V2NIMUserStatus(packet.getString(5), packet.getInteger(2), packet.getLong(6));
    }
}
