/*
 * Handles a successful online signalling notification. The Property is parsed into a type and a
 * ChannelCommonEvent, and unknown types and null events are logged and dropped. JOIN and LEAVE
 * events update ChannelCache before any listener runs, so listeners see the cache already changed.
 * Every accepted event then goes to the legacy observers and, when V2 is enabled, is converted
 * separately from the Property for the V2 listeners.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.avsignalling.cache.ChannelCache;
import com.netease.nimlib.avsignalling.observer.SignallingObserverNotifier;
import com.netease.nimlib.avsignalling.parser.SignallingEventParser;
import com.netease.nimlib.avsignalling.response.SignallingNotifyResponse;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserJoinEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserLeaveEvent;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;
import com.netease.nimlib.v2.signalling.convert.V2SignallingConverter;
import com.netease.nimlib.v2.signalling.observer.V2SignallingNotifier;

public class SignallingNotifyHandler extends BaseHandler {
    @Override
    public void onResponse(BaseEvent event) {
        if(event.isSuccess()){
            SignallingNotifyResponse response = (SignallingNotifyResponse) event;
            Property resp = response.getProperty();
            SignallingEventType eventType = SignallingEventParser.parseType(resp);
            if(eventType == SignallingEventType.UN_KNOW){
                Logger2.warn("SignallingNotifyHandler", "event type is nu know , attach = " + resp.getString(0x13));
                return;
            }
            ChannelCommonEvent channelCommonEvent = SignallingEventParser.parseEvent(resp, eventType);

            // A type can be known and still parse to null; that case is logged with the type and
            // nothing is notified.
            if(channelCommonEvent == null){
                Logger2.warn("SignallingNotifyHandler", "event = null  , eventType = " + eventType);
                return;
            }

            if(eventType == SignallingEventType.JOIN){
                // The casts rely on the parser returning a UserJoinEvent for JOIN and a
                // UserLeaveEvent for LEAVE; other types leave the cache untouched.
                ChannelCache.getInstance().onUserJoin((UserJoinEvent) channelCommonEvent);
            }else if(eventType == SignallingEventType.LEAVE){
                ChannelCache.getInstance().onUserLeave((UserLeaveEvent) channelCommonEvent);
            }

            //上层回调
            SignallingObserverNotifier.notifyOnlineEvent(channelCommonEvent);

            if (SdkConfig.isV2Enabled()) {
                // Conversion starts again from the raw Property rather than from the parsed legacy
                // event.
                V2NIMSignallingEvent v2SignallingEvent = V2SignallingConverter.toV2Event(resp);

                // The legacy observers have already been told by now, so a null V2 event skips
                // only the V2 notification.
                if(v2SignallingEvent == null){
                    Logger2.warn("SignallingNotifyHandler", "v2Event = null  , eventType = " + eventType);
                    return;
                }

                V2SignallingNotifier.notifyOnlineEvent(v2SignallingEvent);
            }
        }
    }
}
