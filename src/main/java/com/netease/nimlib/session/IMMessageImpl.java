/*
 * A message as the SDK keeps it: its ids, conversation, sender, kind, content and state, what
 * its send and its edits made of it, and its switches.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NIMMessageAIConfig;
import com.netease.nimlib.sdk.msg.model.NIMMessageStreamConfig;
import com.netease.nimlib.v2.message.common.CommonMessage;

public class IMMessageImpl implements CommonMessage, IMMessage {

    private long messageId;

    private String uuid;
    private long serverId;
    private String sessionId;
    private SessionTypeEnum sessionType = SessionTypeEnum.P2P;
    private String fromAccount;
    private MsgTypeEnum msgType = MsgTypeEnum.text;
    private String content;
    private String attachStr;
    private long time;
    private MsgStatusEnum status = MsgStatusEnum.success;
    private String threadRootUuid;
    private MsgAttachment attachment;
    private int messageSource;
    private int subtype;
    private String remoteExtensionStr;
    private String pushContent;
    private String pushPayloadStr;
    private long modifyTime;
    private String modifyAccountId;
    private CustomMessageConfig config;
    private String yidunAntiSpamRes;
    private int errorCodeOfMessageStatus;
    private int aiErrorCode;
    private NIMMessageAIConfig aiConfig;
    private NIMMessageStreamConfig streamConfig;

    /** The message's row in the message store; 0 before it is stored. */
    @Override
    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getMessageClientId() {
        return uuid;
    }

    /** The client id of the topic (thread) root this message replies to; null for none. */
    public String getThreadRootUuid() {
        return threadRootUuid;
    }

    public void setThreadRootUuid(String threadRootUuid) {
        this.threadRootUuid = threadRootUuid;
    }

    public long getServerId() {
        return serverId;
    }

    @Override
    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    @Override
    public String getServerIdString() {
        return String.valueOf(serverId);
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public SessionTypeEnum getConversationTypeV1() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgTypeEnum msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachStr() {
        return attachStr;
    }

    /**
     * The attachment's JSON (the form sent when send is set) when the message holds it parsed,
     * else the text it came with.
     */
    public String getAttachStr(boolean send) {
        return attachment != null ? attachment.toJson(send) : attachStr;
    }

    public void setAttachStr(String attachStr) {
        this.attachStr = attachStr;
    }

    /** The attachment read from the attachment text; null when none was read. */
    public MsgAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    /** Where the message came from (1: a super-team push). */
    public int getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(int messageSource) {
        this.messageSource = messageSource;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public String getRemoteExtensionStr() {
        return remoteExtensionStr;
    }

    public void setRemoteExtensionStr(String remoteExtensionStr) {
        this.remoteExtensionStr = remoteExtensionStr;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushPayloadStr() {
        return pushPayloadStr;
    }

    public void setPushPayloadStr(String pushPayloadStr) {
        this.pushPayloadStr = pushPayloadStr;
    }

    /** When the message was last edited; 0 for never. */
    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyAccountId() {
        return modifyAccountId;
    }

    public void setModifyAccountId(String modifyAccountId) {
        this.modifyAccountId = modifyAccountId;
    }

    /** Null when the message has the default switches. */
    public CustomMessageConfig getConfig() {
        return config;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    public String getYidunAntiSpamRes() {
        return yidunAntiSpamRes;
    }

    @Override
    public void setYidunAntiSpamRes(String yidunAntiSpamRes) {
        this.yidunAntiSpamRes = yidunAntiSpamRes;
    }

    /** The code the message's send ended with. */
    public int getErrorCodeOfMessageStatus() {
        return errorCodeOfMessageStatus;
    }

    @Override
    public void setErrorCodeOfMessageStatus(int errorCodeOfMessageStatus) {
        this.errorCodeOfMessageStatus = errorCodeOfMessageStatus;
    }

    /** Null for a message with no AI part. */
    public NIMMessageAIConfig getAIConfig() {
        return aiConfig;
    }

    public void setAIConfig(NIMMessageAIConfig aiConfig) {
        this.aiConfig = aiConfig;
    }

    /** Null for a message that is not streamed. */
    public NIMMessageStreamConfig getStreamConfig() {
        return streamConfig;
    }

    public void setStreamConfig(NIMMessageStreamConfig streamConfig) {
        this.streamConfig = streamConfig;
    }

    /** The error an AI account answered with; 0 for none. */
    public int getAIErrorCode() {
        return aiErrorCode;
    }

    public void setAIErrorCode(int aiErrorCode) {
        this.aiErrorCode = aiErrorCode;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }
}
