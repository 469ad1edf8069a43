/*
 * The answer to an item collected: the item in the tagged body (tag 1 the id, 2 the type, 3 the
 * data, 4 the extension, 5 the unique id, 6 and 7 the create and update times).
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.session.CollectInfoImpl;

public class AddCollectResponse extends BaseEvent {

    public AddCollectResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public CollectInfoImpl getCollectInfo() {
        return toCollectInfo(getPacket());
    }

    static CollectInfoImpl toCollectInfo(PushPacket p) {
        return new CollectInfoImpl(p.getLong(1), p.getInteger(2), p.getString(3), p.getString(4), p.getString(5),
                p.getLong(6), p.getLong(7));
    }
}
