/*
 * Turns a successful multi-client sync push into an invite-ack notification. The event's Property
 * is parsed into a signalling type and an event; unknown types and anything that is not an
 * InviteAckEvent are logged and dropped. Accepted events go to the legacy observers first and
 * then, when V2 is enabled, the same Property is converted again and sent to the V2 multi-client
 * listeners. Failed events are ignored without logging.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.avsignalling.observer.SignallingObserverNotifier;
import com.netease.nimlib.avsignalling.parser.SignallingEventParser;
import com.netease.nimlib.avsignalling.response.MultiClientNotifySyncResponse;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;
import com.netease.nimlib.v2.signalling.convert.V2SignallingConverter;
import com.netease.nimlib.v2.signalling.observer.V2SignallingNotifier;

public class MultiClientNotifySyncResponseHandler extends BaseHandler {
    @Override
    public void onResponse(BaseEvent event) {
        if(event.isSuccess()){
            MultiClientNotifySyncResponse response = (MultiClientNotifySyncResponse) event;
            Property resp = response.getProperty();
            SignallingEventType eventType = SignallingEventParser.parseType(resp);
            if(eventType == SignallingEventType.UN_KNOW){
                // The string under key 0x13 is logged only to help diagnose the unknown type.
                Logger2.warn("MultiClientNotifySyncResponseHandler", "event type is nu know , attach = " + resp.getString(0x13));
                return;
            }
            ChannelCommonEvent channelCommonEvent = SignallingEventParser.parseEvent(resp, eventType);
            // instanceof is false for null, so a parse that yields no event is also dropped here.
            if(!(channelCommonEvent instanceof InviteAckEvent)){
                Logger2.warn("MultiClientNotifySyncResponseHandler", "event type is not invite ack event  , attach = " + resp.getString(0x13));
                return;
            }

            //处理多端同步邀请
            SignallingObserverNotifier.notifyMultiClientInviteAck((InviteAckEvent) channelCommonEvent);

            if(SdkConfig.isV2Enabled()){
                //多端同步操作
                V2NIMSignallingEvent v2SignallingEvent = V2SignallingConverter.toV2Event(resp);
                V2SignallingNotifier.notifyMultiClientEvent(v2SignallingEvent);
            }

        }
    }
}
