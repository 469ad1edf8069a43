/*
 * A member left a signalling channel.
 */
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

/**
 * Like UserJoinEvent, but for a member leaving: the channel, sending account, event type and time
 * go to the superclass unchanged, and only the member is kept here.
 */
public class UserLeaveEvent extends ChannelCommonEvent {

    private final MemberInfo member;

    public UserLeaveEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId, SignallingEventType eventType, long time, MemberInfo member) {
        super(channelBaseInfo, fromAccountId, eventType, time);
        this.member = member;
    }

    /**
     * Returns the member as given, which may be null because nothing checks it.
     */
    public MemberInfo getMember() {
        return member;
    }
}
