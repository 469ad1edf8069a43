/*
 * A user's profile as the server sends it: tag 1 the account, 3 the name, 4 the avatar, 5 the
 * signature, 6 the gender, 7 the email, 8 the birthday, 9 the mobile.
 */
package com.netease.nimlib.user;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.user.V2NIMUser;

public class UserInfo {

    private final PushPacket packet;

    private UserInfo(PushPacket packet) {
        this.packet = packet;
    }

    public static UserInfo fromPacket(PushPacket packet) {
        return new UserInfo(packet);
    }

    public String getAccount() {
        return packet.getString(1);
    }

    public String getName() {
        return packet.getString(3);
    }

    public String getMobile() {
        return packet.getString(9);
    }

    /**
     * This profile with the fields given (the same tags) put over its own.
     */
    public UserInfo merge(PushPacket fields) {
        return new UserInfo(new PushPacket().putAll(packet).putAll(fields));
    }

    public V2NIMUser toV2User() {
        return new V2NIMUser(getAccount(), getName());
    }
}
