/*
 * Updates a friend (service 12, command 3): the tagged body holds the friend's fields (see FriendInfo).
 */
package com.netease.nimlib.biz.result.friend;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendUpdateResult extends BaseRequest {

    private final PushPacket updateData;

    public FriendUpdateResult(PushPacket updateData) {
        this.updateData = updateData;
    }

    @Override
    public byte getServiceId() {
        return 12;
    }

    @Override
    public byte getCommandId() {
        return 3;
    }

    @Override
    public PushPacket packRequest() {
        return updateData;
    }

    public PushPacket getUpdateData() {
        return updateData;
    }
}
