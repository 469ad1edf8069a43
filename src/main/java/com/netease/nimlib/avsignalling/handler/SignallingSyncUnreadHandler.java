/*
 * Processes a successful batch of signalling events that were missed while offline. Each Property
 * is parsed, unknown types and null events are skipped, and the rest are collected along with
 * their positive message ids. Those ids are acknowledged to the server in one request before any
 * listener runs; then the events are sorted by time and passed first to SignallingInteract and
 * then to the legacy observers. When V2 is enabled, the packets are converted a second time into
 * V2 events, sorted the same way and sent to the V2 listeners.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.avsignalling.observer.SignallingObserverNotifier;
import com.netease.nimlib.avsignalling.parser.SignallingEventParser;
import com.netease.nimlib.avsignalling.plugin.SignallingInteract;
import com.netease.nimlib.avsignalling.response.SyncUnreadResponse;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.option.RequestOption;
import com.netease.nimlib.biz.request.ack.AckRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;
import com.netease.nimlib.v2.signalling.convert.V2SignallingConverter;
import com.netease.nimlib.v2.signalling.observer.V2SignallingNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SignallingSyncUnreadHandler extends BaseHandler {
    @Override
    public void onResponse(BaseEvent event) {
        if (event.isSuccess()) {
            SyncUnreadResponse response = (SyncUnreadResponse) event;
            ArrayList<Property> packets = response.getProperties();
            // A null or empty batch returns before any ack or notification, including the V2 one.
            if (packets == null || packets.isEmpty()) {
                return;
            }
            ArrayList<Long> cacheMsgIdList = new ArrayList<>();
            ArrayList<ChannelCommonEvent> channelCommonEvents = new ArrayList<>();
            for (Property attach : packets) {
                SignallingEventType eventType = SignallingEventParser.parseType(attach);
                if (eventType == SignallingEventType.UN_KNOW) {
                    Logger2.warn("SignallingSyncUnreadHandler", "event type is nu know , attach = " + attach.getString(0x13));
                    continue;
                }
                ChannelCommonEvent channelCommonEvent = SignallingEventParser.parseEvent(attach, eventType);

                if (channelCommonEvent == null) {
                    Logger2.warn("SignallingSyncUnreadHandler", "event = null  , eventType = " + eventType);
                    continue;
                }

                channelCommonEvents.add(channelCommonEvent);

                //ack信息上报
                long msgId = attach.getLong(0x16);
                // Ids of 0 or below are not acknowledged, but the event itself has already been
                // kept in channelCommonEvents.
                if (msgId > 0) {
                    cacheMsgIdList.add(msgId);
                }
            }

            //reqAck
            if (cacheMsgIdList.size() > 0) {
                // The ack goes out before the events are delivered, and only when at least one
                // positive id was found.
                sendReadAck(cacheMsgIdList);
            }

            if (channelCommonEvents.size() > 0) {
                // Sorts ascending by time; Collections.sort is stable, so events with equal times
                // keep their arrival order. For example, times 300, 100, 200 become 100, 200, 300.
                sortEventsByTime(channelCommonEvents);
                // SignallingInteract sees the sorted list before the public observers do.
                SignallingInteract.onOfflineEvents(channelCommonEvents);

                //上层回调
                SignallingObserverNotifier.notifyOfflineEvents(channelCommonEvents);
            }

            if (SdkConfig.isV2Enabled()) {
                ArrayList<V2NIMSignallingEvent> v2SignallingEvents = new ArrayList<>();
                // Every packet is converted here, including those the first loop skipped as
                // unknown or null; only a null V2 result is left out.
                for (Property attach : packets) {
                    V2NIMSignallingEvent v2Event = V2SignallingConverter.toV2Event(attach);
                    if (v2Event != null) {
                        v2SignallingEvents.add(v2Event);
                    }
                }
                //排序
                Collections.sort(v2SignallingEvents, (v2Event, v3Event) -> timeDifference(v2Event, v3Event));
                // Called even when the V2 list ends up empty.
                V2SignallingNotifier.notifyOfflineEvents(v2SignallingEvents);
            }
        }
    }

    /**
     * Comparator for the V2 sort: negative when v2Event is earlier, so the list runs oldest first.
     */
    private static int timeDifference(V2NIMSignallingEvent v2Event, V2NIMSignallingEvent v3Event) {
        // The times are compared as longs, so gaps of any size keep their sign.
        return Long.compare(v2Event.getTime(), v3Event.getTime());
    }

    private void sortEventsByTime(ArrayList<ChannelCommonEvent> channelCommonEvents) {
        Collections.sort(channelCommonEvents, new Comparator<ChannelCommonEvent>() {

            @Override
            public int compare(ChannelCommonEvent o1, ChannelCommonEvent o2) {
                // The times are compared as longs, the same way as in timeDifference.
                return Long.compare(o1.getTime(), o2.getTime());
            }
        });
    }

    /**
     * Sends one ack carrying every collected id, with service id 15 and command id 11, using
     * RequestOption.ACK.
     */
    private void sendReadAck(List<Long> msgIds) {
        AckRequest request = new AckRequest();
        request.setServiceId((byte) 15);
        request.setCommandId((byte) 11);
        request.setIds(msgIds);
        BizManager.getInstance().send(request, RequestOption.ACK);
    }
}
