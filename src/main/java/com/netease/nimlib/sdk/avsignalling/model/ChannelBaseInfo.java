/*
 * A signalling channel: its id, name, kind and creator.
 */
package com.netease.nimlib.sdk.avsignalling.model;

/**
 * Immutable: each field is final and set only by the constructor, which checks none of its
 * arguments.
 */
public class ChannelBaseInfo {

    private final String channelId;
    private final String channelName;
    /**
     * The channel's kind as a raw int; nothing here limits it to a known set of values.
     */
    private final int type;
    private final String creatorId;

    public ChannelBaseInfo(String channelId, String channelName, int type, String creatorId) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.type = type;
        this.creatorId = creatorId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getType() {
        return type;
    }

    public String getCreatorId() {
        return creatorId;
    }
}
