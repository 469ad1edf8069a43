/*
 * Wraps one IMMessageImpl and forwards every getter and setter to it, except the topic tag. The
 * tag lives only on this wrapper, so two views over the same message carry separate tags, and the
 * tag is lost when the view is turned back into the stored message.
 */
package com.netease.nimlib.v2.message.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.v2.message.common.CommonMessage;

/**
 * A stored message handed out through the V2 API: a view over the stored (V1) message, so what
 * is set on either form is seen on both. The topic tag is the V2 form's own.
 */
public class MessageConvertResult implements V2NIMMessage, CommonMessage {

    /**
     * Must not be null, since every forwarding method dereferences it.
     */
    private final IMMessageImpl message;
    /**
     * Null until set, and never written to the stored message.
     */
    private String messageTag;

    public MessageConvertResult(IMMessageImpl message) {
        this.message = message;
    }

    /** The stored message this view is over. */
    public IMMessageImpl getMessage() {
        return message;
    }

    @Override
    public String getMessageClientId() {
        return message.getMessageClientId();
    }

    @Override
    public long getCreateTime() {
        // The create time is the stored message's time, so a later setTime, for example from a
        // send answer, changes what this returns.
        return message.getTime();
    }

    @Override
    public long getMessageId() {
        return message.getMessageId();
    }

    @Override
    public String getSessionId() {
        return message.getSessionId();
    }

    @Override
    public SessionTypeEnum getConversationTypeV1() {
        return message.getConversationTypeV1();
    }

    @Override
    public String getServerIdString() {
        return message.getServerIdString();
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        message.setStatus(status);
    }

    @Override
    public void setTime(long time) {
        message.setTime(time);
    }

    @Override
    public void setServerId(long serverId) {
        message.setServerId(serverId);
    }

    @Override
    public void setYidunAntiSpamRes(String result) {
        message.setYidunAntiSpamRes(result);
    }

    @Override
    public void setErrorCodeOfMessageStatus(int code) {
        message.setErrorCodeOfMessageStatus(code);
    }

    public int getErrorCodeOfMessageStatus() {
        return message.getErrorCodeOfMessageStatus();
    }

    public MsgStatusEnum getStatus() {
        return message.getStatus();
    }

    public void setAiErrorCode(int code) {
        // Forwards under the stored message's own spelling of the name.
        message.setAIErrorCode(code);
    }

    public String getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(String messageTag) {
        this.messageTag = messageTag;
    }

    @Override
    public String toString() {
        // Built only from the forwarded fields, so it reflects the current state of the stored
        // message.
        return "V2NIMMessage{messageClientId='" + getMessageClientId() + "', createTime=" + getCreateTime() + '}';
    }
}
