/*
 * A robot account of the app key: tag 1 the account, tag 2 whether it is valid (0 once removed),
 * tag 3 when it was last updated.
 */
package com.netease.nimlib.robot;

import com.netease.nimlib.push.packet.pack.PushPacket;

public class RobotInfo {

    private final String account;
    private final boolean valid;
    private final long updateTime;

    private RobotInfo(String account, boolean valid, long updateTime) {
        this.account = account;
        this.valid = valid;
        this.updateTime = updateTime;
    }

    public static RobotInfo fromPacket(PushPacket packet) {
        return new RobotInfo(packet.getString(1), !"0".equals(packet.getString(2)), packet.getLong(3));
    }

    public String getAccount() {
        return account;
    }

    public boolean isValid() {
        return valid;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
