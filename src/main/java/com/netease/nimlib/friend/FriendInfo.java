/*
 * A friend as the server sends it: tag 1 the account, 2 the valid flag (0 once deleted), 3 the
 * alias, 4 the extension.
 */
package com.netease.nimlib.friend;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.friend.model.Friend;

public class FriendInfo implements Friend {

    private final PushPacket packet;

    private FriendInfo(PushPacket packet) {
        this.packet = packet;
    }

    public static FriendInfo fromPacket(PushPacket packet) {
        return new FriendInfo(packet);
    }

    /**
     * A friend just added: valid, with the extension given.
     */
    static FriendInfo added(String account, String extension) {
        PushPacket packet = new PushPacket().put(1, account).put(2, 1);
        if (extension != null) {
            packet.put(4, extension);
        }
        return new FriendInfo(packet);
    }

    /**
     * This friend with the fields present in the update over its own.
     */
    FriendInfo merge(PushPacket update) {
        PushPacket merged = new PushPacket();
        for (int tag = 1; tag <= 4; tag++) {
            if (update.has(tag)) {
                merged.put(tag, update.getString(tag));
            } else if (packet.has(tag)) {
                merged.put(tag, packet.getString(tag));
            }
        }
        return new FriendInfo(merged);
    }

    @Override
    public String getAccount() {
        return packet.getString(1);
    }

    public Integer getValidFlag() {
        return packet.has(2) ? packet.getInteger(2) : 1;
    }

    @Override
    public String getAlias() {
        return packet.getString(3);
    }

    @Override
    public String getExtension() {
        return packet.getString(4);
    }
}
