/*
 * Routes notification events by command id. Replies to requests (ids 1, 3, 4, 5, 6, 7) complete
 * the pending call through notifyResult. Pushed user status (id 2) and status batches (id 9) are
 * wrapped as NotificationEvent for EventDispatcher listeners. When V2 is supported, the same
 * packets are also converted to V2NIMUserStatus and sent to UserStatusNotifier.
 */
package com.netease.nimlib.biz.notify;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.event.notify.BaseAckEvent;
import com.netease.nimlib.biz.event.notify.EventList;
import com.netease.nimlib.biz.event.notify.MessageEvent;
import com.netease.nimlib.biz.event.notify.PacketListEvent;
import com.netease.nimlib.biz.event.notify.ResultEvent;
import com.netease.nimlib.biz.event.notify.UserStatusEvent;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.result.notify.CommandResult;
import com.netease.nimlib.notification.NotificationEvent;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.v2.subscription.model.V2NIMUserStatus;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.v2.convert.UserStatusConverter;
import com.netease.nimlib.v2.subscription.UserStatusNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>系统通知事件请求处理器(直接分发给暴露层)
 */

public class NotifyEventHandler extends BaseHandler {
    @Override
    public void handle(BaseEvent event) {
        // Ids 8 and any unknown id are dropped without completing anything.
        switch (event.getCommandId()) {
            case 1:
                handleResultEvent((ResultEvent) event);
                break;
            case 2:
                handleUserStatusEvent((UserStatusEvent) event);
                break;
            case 3:
            case 4:
                handleMessageEvent((MessageEvent) event);
                break;
            case 5:
                handleBaseAckEvent((BaseAckEvent) event);
                break;
            case 6:
            case 7:
                handleEventList((EventList) event);
                break;
            case 9:
                handlePacketListEvent((PacketListEvent) event);
                break;
            default:
                break;
        }
    }

    private void handleResultEvent(ResultEvent event) {
        if (event.isSuccess()) {
            // On success the NotificationEvent from the CommandResult gets the event's data
            // attached before it is returned. On failure the caller receives null.
            NotificationEvent notificationEvent = ((CommandResult) getResult(event)).getEvent();
            notificationEvent.setData(event.getData());
            notifyResult(event, notificationEvent);
            return;
        }
        notifyResult(event, null);
    }

    /**
     * 处理用户状态通知消息事件
     */
    private void handleUserStatusEvent(UserStatusEvent userStatusEvent) {
        // A single pushed status is sent as a one-element list. The same packet is read twice,
        // once for the legacy event and once for the V2 conversion.
        List<Event> events = new ArrayList<>(1);
        events.add(new NotificationEvent(userStatusEvent.getPacket()));
        EventDispatcher.notifyEvents(events);
        if (SdkConfig.isV2Supported()) {
            List<V2NIMUserStatus> userStatusList = new ArrayList<>();
            userStatusList.add(UserStatusConverter.convert(userStatusEvent.getPacket()));
            UserStatusNotifier.notifyUserStatusChanged(userStatusList);
        }
    }

    private void handlePacketListEvent(PacketListEvent event) {
        List<PushPacket> packets = event.getPackets();
        // A null or empty batch produces no notification on either channel. Otherwise both lists
        // follow packet order.
        if (!CollectionUtils.isEmpty(packets)) {
            List<Event> eventList = new ArrayList<>(packets.size());
            for (PushPacket packet : packets) {
                eventList.add(new NotificationEvent(packet));
            }
            EventDispatcher.notifyEvents(eventList);
            if (SdkConfig.isV2Supported()) {
                List<V2NIMUserStatus> userStatusList = new ArrayList<>();
                for (PushPacket packet : packets) {
                    userStatusList.add(UserStatusConverter.convert(packet));
                }
                UserStatusNotifier.notifyUserStatusChanged(userStatusList);
            }
        }
    }

    private void handleMessageEvent(MessageEvent event) {
        // Message events complete the call with their own data as the payload; ack events pass
        // null.
        notifyResult(event, event.getData());
    }

    private void handleBaseAckEvent(BaseAckEvent event) {
        notifyResult(event, null);
    }

    private void handleEventList(EventList event) {
        notifyResult(event, event.getData());
    }
}
