/*
 * A signalling event in the V2 API: its type, channel, who acted, whom it concerns and when.
 */
package com.netease.nimlib.sdk.v2.avsignalling.model;

/**
 * Records one signalling event as fixed values: an int event type, the channel it happened in, the
 * account that acted, the invited account it concerns, and its time. The constructor sets
 * everything, and the getters only read it back.
 */
public class V2NIMSignallingEvent {

    private final int eventType;
    private final String channelId;
    private final String operatorAccountId;
    /**
     * Kept apart from the operator, so an event can record one account acting on another.
     */
    private final String inviteeAccountId;
    private final long time;

    public V2NIMSignallingEvent(int eventType, String channelId, String operatorAccountId, String inviteeAccountId, long time) {
        this.eventType = eventType;
        this.channelId = channelId;
        this.operatorAccountId = operatorAccountId;
        this.inviteeAccountId = inviteeAccountId;
        this.time = time;
    }

    public int getEventType() {
        return eventType;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getOperatorAccountId() {
        return operatorAccountId;
    }

    public String getInviteeAccountId() {
        return inviteeAccountId;
    }

    public long getTime() {
        return time;
    }
}
