/*
 * The own user's settings as the server sends them: tag 1 the config (JSON text).
 */
package com.netease.nimlib.user;

import com.netease.nimlib.push.packet.pack.PushPacket;

public class UserProfile {

    private final String config;

    private UserProfile(String config) {
        this.config = config;
    }

    public static UserProfile parse(PushPacket data) {
        return new UserProfile(data.getString(1));
    }

    public String getConfig() {
        return config;
    }
}
