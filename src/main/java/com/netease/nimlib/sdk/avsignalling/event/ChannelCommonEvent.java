/*
 * Something that happened in a signalling channel: the channel, who did it, what and when.
 */
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

/**
 * Immutable, with every value fixed by the constructor and nothing checked, so a null channel,
 * account or type is kept as given. The type is held as the enum; SignallingEventType.typeOfValue
 * maps a value with no type to UN_KNOW. The time is returned exactly as given, with no unit stated
 * here.
 */
public class ChannelCommonEvent {

    private final ChannelBaseInfo channelBaseInfo;
    private final String fromAccountId;
    private final SignallingEventType eventType;
    private final long time;

    public ChannelCommonEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId, SignallingEventType eventType, long time) {
        this.channelBaseInfo = channelBaseInfo;
        this.fromAccountId = fromAccountId;
        this.eventType = eventType;
        this.time = time;
    }

    public ChannelBaseInfo getChannelBaseInfo() {
        return channelBaseInfo;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public SignallingEventType getEventType() {
        return eventType;
    }

    public long getTime() {
        return time;
    }
}
