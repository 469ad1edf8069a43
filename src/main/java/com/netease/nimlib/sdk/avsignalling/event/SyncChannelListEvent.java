/*
 * A channel the account is in, as the login sync gives it.
 */
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;

public class SyncChannelListEvent {

    private final ChannelFullInfo channelFullInfo;

    public SyncChannelListEvent(ChannelFullInfo channelFullInfo) {
        this.channelFullInfo = channelFullInfo;
    }

    public ChannelFullInfo getChannelFullInfo() {
        return channelFullInfo;
    }
}
