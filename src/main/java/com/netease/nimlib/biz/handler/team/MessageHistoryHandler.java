/*
 * Turns a message list response into message objects and posts them as the request's result. Any
 * other event type is ignored and gets no result posted.
 */
package com.netease.nimlib.biz.handler.team;

import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.team.MessageListResponse;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageConverter2;

import java.util.ArrayList;

/**
 * 查询消息
 */
public class MessageHistoryHandler extends BaseHandler {

    @Override
    public void handle(BaseEvent response) {
        if (response instanceof MessageListResponse) {
            handleMessageList((MessageListResponse) response);
        }
    }

    private void handleMessageList(MessageListResponse response) {
        ArrayList<PushPacket> packetList = response.getPacketList();

        // A null or empty packet list still posts an empty list, so both paths of this method post
        // a non-null list.
        if (packetList == null || packetList.isEmpty()) {
            postResult(response, new ArrayList<>());
            return;
        }

        ArrayList<IMMessageImpl> messageList = new ArrayList<>(packetList.size());
        for (PushPacket packet : packetList) {
            // Packets that convert to null are skipped, so the posted list can be shorter than the
            // packet list.
            IMMessageImpl msg = MessageConverter2.parseMessage(packet, false, false, getInstanceContext());
            if (msg != null) {
                messageList.add(msg);
            }
        }

        postResult(response, messageList);
    }
}
