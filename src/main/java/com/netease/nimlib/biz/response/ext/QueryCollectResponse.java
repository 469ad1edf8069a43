/*
 * A page of collected items: tag 1 the total the server holds, then the items after the tagged
 * body (see AddCollectResponse).
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.session.CollectInfoImpl;

import java.util.ArrayList;

public class QueryCollectResponse extends BaseEvent {

    private ArrayList<CollectInfoImpl> collectList;

    public QueryCollectResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        // A new list on each call replaces any earlier one, so a second unpack does not add the
        // items twice.
        collectList = new ArrayList<>();
        for (PushPacket each : PacketUtils.getList(rest)) {
            // Each listed body uses the same tags as a single collected item, so
            // AddCollectResponse's helper decodes it.
            collectList.add(AddCollectResponse.toCollectInfo(each));
        }
    }

    public ArrayList<CollectInfoImpl> getCollectList() {
        return collectList;
    }

    /**
     * Read from the tagged body, not counted from collectList, so it is the server's figure rather
     * than this page's size.
     */
    public int getTotal() {
        return getPacket().getInteger(1);
    }
}
