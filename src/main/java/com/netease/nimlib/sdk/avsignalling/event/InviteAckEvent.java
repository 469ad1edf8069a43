/*
 * An invitation accepted or rejected: the event's type says which; the invited account is the
 * one that acted.
 */
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

public class InviteAckEvent extends ChannelCommonEvent {

    private final String toAccount;

    public InviteAckEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId, SignallingEventType eventType, long time, String toAccount) {
        super(channelBaseInfo, fromAccountId, eventType, time);
        this.toAccount = toAccount;
    }

    public String getToAccount() {
        return toAccount;
    }
}
