/*
 * A pinned message for the V2 API.
 */
package com.netease.nimlib.v2.message.model;

import com.netease.nimlib.sdk.v2.message.V2NIMMessagePin;
import com.netease.nimlib.sdk.v2.message.V2NIMMessageRefer;

/**
 * An immutable value: every field is fixed at construction and returned as it is.
 */
public class MessagePinImpl implements V2NIMMessagePin {

    /**
     * Identifies the pinned message.
     */
    private final V2NIMMessageRefer messageRefer;
    private final String operatorId;
    private final String serverExtension;
    private final long createTime;
    private final long updateTime;

    /**
     * Nothing is checked. Nulls and the two times are kept exactly as the caller gives them, so
     * their units are the caller's.
     */
    public MessagePinImpl(V2NIMMessageRefer messageRefer, String operatorId, String serverExtension, long createTime, long updateTime) {
        this.messageRefer = messageRefer;
        this.operatorId = operatorId;
        this.serverExtension = serverExtension;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    @Override
    public V2NIMMessageRefer getMessageRefer() {
        return messageRefer;
    }

    @Override
    public String getOperatorId() {
        return operatorId;
    }

    @Override
    public String getServerExtension() {
        return serverExtension;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }
}
