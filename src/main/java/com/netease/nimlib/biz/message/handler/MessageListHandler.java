/*
 * Turns a message-list event into parsed messages and reports them as the event's result.
 * processResponse acts only on MessageListEvent. handleMessageList parses each packet for the
 * current account and skips packets that parse to null. A null packet list gives a null result
 * rather than an empty list. collectRecord does the same parse-and-skip step for one Property
 * body, appending to a list the caller owns and returning the parsed message or null.
 */
package com.netease.nimlib.biz.message.handler;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.event.message.MessageListEvent;
import com.netease.nimlib.biz.message.BaseHandler;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageConverter2;

import java.util.ArrayList;
import java.util.List;

/**
 * 将消息列表中的消息包转换为消息并返回
 */
public class MessageListHandler extends BaseHandler
{
    @Override
    public void processResponse(BaseEvent event)
    {
        // Events of any other type get no notifyResult call here.
        if (event instanceof MessageListEvent)
        {
            handleMessageList((MessageListEvent) event);
        }
    }

    /**
     * One body of a message list: the message read from it joins the list (a body that reads as
     * no message is dropped, as in handleMessageList), and is the result.
     */
    @SuppressWarnings("unchecked")
    static IMMessageImpl collectRecord(ArrayList list, Property property)
    {
        // The list is raw, so nothing checks that it holds only messages; the account comes from
        // AppConfig, not from the handler.
        IMMessageImpl msg = MessageConverter2.parseMessage(property, false, false, AppConfig.getAccount());
        if (msg != null)
        {
            list.add(msg);
        }
        return msg;
    }

    private void handleMessageList(MessageListEvent event)
    {
        List<PushPacket> packetList = event.getPackets();
        if (packetList == null)
        {
            // Listeners see null here, while a list whose packets all fail to parse gives an empty
            // list.
            notifyResult(event, null);
            return;
        }
        // Sized for the case where every packet parses, so dropped packets only leave unused
        // capacity.
        List<IMMessageImpl> messageList = new ArrayList<>(packetList.size());
        for (PushPacket pushPacket : packetList)
        {
            IMMessageImpl msg = MessageConverter2.parseMessage(pushPacket, false, false, this.getAccount());
            if (msg != null)
            {
                messageList.add(msg);
            }
        }
        notifyResult(event, messageList);
    }
}
