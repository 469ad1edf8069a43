/*
 * Holds one topic as an immutable value, filled by TopicPacketHelper.parseTopic from a push
 * packet. It keeps the message server id as a long and the raw extension JSON alongside its
 * decoded fields. Identity is the conversation id, topic id and create time: equals accepts any
 * V2NIMTopicRefer with those three values and hashCode combines the same three, so records can be
 * matched in hash collections by that identity.
 */
package com.netease.nimlib.v2.topic.model;

import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopicRefer;

import java.util.Objects;

/**
 * V2NIMTopic implementation built from a topic push packet
 *
 */
public class TopicRecord implements V2NIMTopic {
    private final String topicName;
    private final String conversationId;
    private final String messageClientId;
    private final long topicId;
    private final long messageServerId;
    private final long messageTime;
    private final String serverExtension;
    private final long createTime;
    private final long updateTime;
    /**
     * Unparsed tag 6 extension string, exposed through getRawJson and left out of toString.
     */
    private final String rawJson;

    /**
     * clientId, serverId and time are the message fields decoded from the extension's server
     * section.
     */
    public TopicRecord(String conversationId, long topicId, String topicName, int status, String clientId, long serverId, long time, String serverExtension, long createTime, long updateTime, String rawJson) {
        this.conversationId = conversationId;
        this.topicId = topicId;
        this.topicName = topicName;
        this.messageClientId = clientId;
        this.messageServerId = serverId;
        this.messageTime = time;
        this.serverExtension = serverExtension;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.rawJson = rawJson;
    }

    /**
     * Raw numeric server id; getMessageServerId gives its text form.
     */
    public long getServerIdLong(){
        return messageServerId;
    }

    public String getRawJson(){
        return rawJson;
    }

    /**
     * @noinspection EqualsWhichDoesntCheckParameterClass
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Any V2NIMTopicRefer can match, not only a TopicRecord, on the same fields hashCode uses.
        if (!(o instanceof V2NIMTopicRefer)) return false;

        V2NIMTopicRefer that = (V2NIMTopicRefer) o;
        return topicId == that.getTopicId()
            && createTime == that.getCreateTime()
            && Objects.equals(conversationId, that.getConversationId());
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getMessageClientId() {
        return messageClientId;
    }

    @Override
    public String getMessageServerId() {
        // Zero means no server id and becomes "", e.g. 0 gives "" and 99 gives "99";
        // buildExtensionJson writes this string back into the server section.
        return messageServerId == 0 ? "" : String.valueOf(messageServerId);
    }

    @Override
    public long getMessageTime() {
        return messageTime;
    }

    @Override
    public String getServerExtension() {
        return serverExtension;
    }

    @Override
    public long getTopicId() {
        return topicId;
    }

    @Override
    public String getTopicName() {
        return topicName;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so records that are equal hash alike.
        return Objects.hash(conversationId, topicId, createTime);
    }

    @Override
    public String toString() {
        return "V2NIMTopic{" +
                "conversationId='" + conversationId + '\'' +
                ", topicId=" + topicId +
                ", topicName='" + topicName + '\'' +
                ", messageClientId='" + messageClientId + '\'' +
                ", messageServerId=" + messageServerId +
                ", messageTime=" + messageTime +
                ", serverExtension='" + serverExtension + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
