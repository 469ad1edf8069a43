/*
 * The answer to a collected item's extension updated: the item as it is now (see
 * AddCollectResponse).
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.session.CollectInfoImpl;

public class UpdateCollectResponse extends BaseEvent {

    public UpdateCollectResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public CollectInfoImpl getCollectInfo() {
        return AddCollectResponse.toCollectInfo(getPacket());
    }
}
