/*
 * Converts between topic objects and PushPacket fields, and between topic identities and
 * "topicId|createTime" strings. Outgoing builders put the conversation type value at tag 1 and the
 * target id at tag 2, then method-specific values such as topic id and create time, time ranges,
 * paging options, extension JSON at tag 6 and server extension at tag 7. parseTopic reads the same
 * tags back into a TopicRecord, decoding tag 6 through parseExtension into a TopicExtension. The
 * extension JSON has a "server" section with clientId, serverId and time stored as strings and a
 * "client" section with topicName.
 */
package com.netease.nimlib.v2.topic;

import android.text.TextUtils;

import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMQueryDirection;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopicRefer;
import com.netease.nimlib.sdk.v2.topic.option.V2NIMTopicListOption;
import com.netease.nimlib.sdk.v2.topic.params.V2NIMCreateTopicParams;
import com.netease.nimlib.sdk.v2.topic.params.V2NIMUpdateTopicParams;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;
import com.netease.nimlib.v2.topic.model.TopicRecord;
import com.netease.nimlib.v2.topic.model.TopicReferImpl;

import org.json.JSONObject;

/**
 * 专用于topic的push打包通用类
 *
 */
public class TopicPacketHelper {
    public static PushPacket createTopicPacket(
            String conversationId,
            V2NIMCreateTopicParams params,
            String extensionVersion,
            String extensionName,
            long messageConfig
    ) {
        PushPacket topicPacket = new PushPacket();
        // Type and target id are both derived from the conversation id, so the packet addresses
        // the conversation the topic belongs to.
        topicPacket.put(1, V2NIMConversationIdUtil.conversationType(conversationId).getValue());
        topicPacket.put(2, V2NIMConversationIdUtil.conversationTargetId(conversationId));
        // Create packets carry only the client section, e.g. name "News" gives
        // {"client":{"topicName":"News"}} and a null name or params gives {"client":{}}, so ext is
        // never empty here.
        String ext = buildClientExtension(params == null ? null : params.getTopicName());
        if (!TextUtils.isEmpty(ext)) {
            topicPacket.put(6, ext);
        }
        // Tag 7 is set even when params is null, in that case with a null value.
        topicPacket.put(7, params != null ? params.getServerExtension() : null);

        return topicPacket;
    }



    /**
     * 构建客户端扩展字段
     *
     * @param topicName 话题名称
     * @return JSON字符串
     */
    private static String buildClientExtension(String topicName) {
        try {
            JSONObject client = new JSONObject();
            if (topicName != null) {
                client.put("topicName", topicName);
            }
            JSONObject root = new JSONObject();
            root.put("client", client);
            return root.toString();
        } catch (Throwable t) {
            // The fallback has the same shape as a nameless result, so callers still get parseable
            // JSON.
            return "{\"client\":{}}";
        }
    }

    /**
     * 解析扩展字段
     *
     * @param extension 扩展数据JSON
     * @return TopicExtension对象
     */
    private static TopicExtension parseExtension(String extension) {
        TopicExtension result = new TopicExtension();
        // An empty or null extension yields the defaults: empty name and client id, zero server id
        // and time.
        if (TextUtils.isEmpty(extension)) {
            return result;
        }

        try {
            JSONObject root = new JSONObject(extension);
            JSONObject server = root.optJSONObject("server");
            if (server != null) {
                TopicExtension.setClientId(result, server.optString("clientId"));
                // serverId and time are stored as JSON strings, so they are parsed to long with 0
                // as the default.
                TopicExtension.setServerId(result, StringUtils.parseLong(server.optString("serverId"), 0L));
                TopicExtension.setTime(result, StringUtils.parseLong(server.optString("time"), 0L));
            }
            JSONObject client = root.optJSONObject("client");
            if (client != null) {
                TopicExtension.setTopicName(result, client.optString("topicName"));
            }
        } catch (Throwable ignored) {
        }
        // Parse errors are swallowed, so malformed JSON returns the fields set before the failure
        // and defaults for the rest.
        return result;
    }

    /**
     * 构建话题Packet（用于更新等操作）
     *
     * @param topic 话题对象
     * @return PushPacket
     */
    private static PushPacket buildTopicPacket(V2NIMTopic topic) {
        // Identifies an existing topic by conversation type, target, topic id at tag 3 and create
        // time at tag 4, the same pair that topicKey joins.
        PushPacket packet = new PushPacket();
        packet.put(1, V2NIMConversationIdUtil.conversationType(topic.getConversationId()).getValue());
        packet.put(2, V2NIMConversationIdUtil.conversationTargetId(topic.getConversationId()));
        packet.put(3, topic.getTopicId());
        packet.put(4, topic.getCreateTime());
        return packet;
    }

    /**
     * 构建更新话题Packet
     *
     * @param params 更新参数
     * @return PushPacket
     */
    public static PushPacket buildUpdateTopicPacket(V2NIMUpdateTopicParams params) {
        V2NIMTopic topicInfo = params.getTopic();
        PushPacket packet = buildTopicPacket(topicInfo);
        if (params.getTopicName() != null) {
            // A rename rewrites the whole extension, so the server section is copied from the
            // current topic and the new JSON still carries its message client id, server id and
            // time.
            String ext = buildExtensionJson(params.getTopicName(), topicInfo.getMessageClientId(), topicInfo.getMessageServerId(), topicInfo.getMessageTime());
            if (!TextUtils.isEmpty(ext)) {
                packet.put(6, ext);
            }
        }
        // Server extension is sent only when given, so a null leaves tag 7 out of the packet.
        if (params.getServerExtension() != null) {
            packet.put(7, params.getServerExtension());
        }
        return packet;
    }

    /**
     * 构建时间范围Packet
     *
     * @param conversationId   会话ID
     * @param beginMillisecond 起始时间
     * @param endMillisecond   结束时间
     * @return PushPacket
     */
    public static PushPacket buildTimeRangePacket(String conversationId, long beginMillisecond, long endMillisecond) {
        PushPacket packet = new PushPacket();
        packet.put(1, V2NIMConversationIdUtil.conversationType(conversationId).getValue());
        packet.put(2, V2NIMConversationIdUtil.conversationTargetId(conversationId));
        // The range bounds in milliseconds go in tags 3 and 4, the slots that hold topic id and
        // create time in buildTopicPacket.
        packet.put(3, beginMillisecond);
        packet.put(4, endMillisecond);
        return packet;
    }

    /**
     * 构建话题列表Packet
     *
     * @param option 查询选项
     * @return PushPacket
     */
    public static PushPacket buildTopicListPacket(V2NIMTopicListOption option) {
        PushPacket packet = new PushPacket();
        String conversationId = option.getConversationId();
        packet.put(1, V2NIMConversationIdUtil.conversationType(conversationId).getValue());
        packet.put(2, V2NIMConversationIdUtil.conversationTargetId(conversationId));
        packet.put(3, option.getBeginTime());
        packet.put(4, option.getEndTime());
        packet.put(6, option.getLimit());
        // Tag 7 is always sent as 0.
        packet.put(7, 0L);
        // Tag 8 is 1 for ascending queries and 0 for any other direction.
        packet.put(8, option.getDirection() == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_ASC ? 1 : 0);
        // The paging token is added only when non-empty, so a request without a token omits tag 9.
        if (!TextUtils.isEmpty(option.getNextToken())) {
            packet.put(9, option.getNextToken());
        }
        return packet;
    }

    /**
     * 从Push报文解析Topic
     *
     * @param push Push报文
     * @return V2NIMTopic
     */
    public static V2NIMTopic parseTopic(PushPacket push) {
        long topicId = push.getLong(3);
        int status = push.getInteger(5);
        String ext = push.getString(6);
        String serverExt = push.getString(7);
        // Create time falls back to tag 9 when tag 4 reads as 0.
        long createTime = push.getLong(4);
        if (createTime == 0) {
            createTime = push.getLong(9);
        }
        long updateTime = push.getLong(10);
        int typeValue = push.getInteger(1);
        String target = push.getString(2);

        // Besides its decoded name, client id, server id and time, the raw tag 6 string is kept as
        // rawJson in the record.
        TopicExtension extension = parseExtension(ext);

        // The conversation id is rebuilt from target and type, the inverse of what the builders
        // write at tags 1 and 2.
        String conversationId = V2NIMConversationIdUtil.conversationId(target, V2NIMConversationType.typeOfValue(typeValue));

        return new TopicRecord(
            conversationId,
            topicId,
            TopicExtension.getTopicName(extension),
            status,
            TopicExtension.getClientId(extension),
            TopicExtension.getServerId(extension),
            TopicExtension.getTime(extension),
            serverExt,
            createTime,
            updateTime,
            ext
        );
    }

    /**
     * Key for a topic, e.g. topic id 42 with create time 1000 gives "42|1000"; parseTopicId and
     * parseTopicRefer read this format back.
     */
    public static String topicKey(V2NIMTopic topic) {
        return topic.getTopicId() + "|" + topic.getCreateTime();
    }

    public static String referKey(V2NIMTopicRefer v2NIMTopicRefer) {
        // Unlike topicKey, a null refer or a non-positive id or create time gives null instead of
        // a key.
        if (v2NIMTopicRefer == null || v2NIMTopicRefer.getTopicId() <= 0 || v2NIMTopicRefer.getCreateTime() <= 0) {
            return null;
        }

        return v2NIMTopicRefer.getTopicId() + "|" + v2NIMTopicRefer.getCreateTime();
    }

    public static long parseTopicId(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        int separatorIndex = s.indexOf('|');
        // indexOf gives -1 with no separator and 0 for a leading one, both returning 0, as does an
        // unparseable prefix; "42|1000" gives 42.
        if (separatorIndex <= 0) {
            return 0;
        }

        return StringUtils.parseLong(s.substring(0, separatorIndex), 0L);
    }

    public static V2NIMTopicRefer parseTopicRefer(String conversationId, String s) {
        if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(s)) {
            return null;
        }

        // split drops trailing empty strings, so "42|" yields one part and returns null, while
        // "42|1000" yields two parts and a refer with id 42 and create time 1000.
        String[] topic = s.split("\\|");
        if (topic.length != 2) {
            return null;
        }

        long topicId = StringUtils.parseLong(topic[0], 0L);
        long createTime = StringUtils.parseLong(topic[1], 0L);

        // Zero or negative parts, including text that parses to the 0 default, are rejected.
        if (topicId <= 0 || createTime <= 0) {
            return null;
        }

        return new TopicReferImpl(conversationId, topicId, createTime);
    }

    /**
     * 构建扩展字段JSON
     *
     * @param topicName 话题名称
     * @param clientId  客户端ID
     * @param serverId  服务端ID
     * @param time      时间戳
     * @return JSON字符串
     */
    public static String buildExtensionJson(String topicName, String clientId, String serverId, long time) {
        try {
            JSONObject server = new JSONObject();
            // Null ids become empty strings and time is written as text, e.g. ("News", "c1", "99",
            // 5) gives server clientId "c1", serverId "99", time "5" and client topicName "News".
            server.put("clientId", clientId == null ? "" : clientId);
            server.put("serverId", serverId == null ? "" : serverId);
            server.put("time", String.valueOf(time));

            JSONObject root = new JSONObject();
            root.put("server", server);

            // A null name leaves the client section out, so parseExtension then keeps the empty
            // default topic name.
            if (topicName != null) {
                JSONObject client = new JSONObject();
                client.put("topicName", topicName);
                root.put("client", client);
            }

            return root.toString();
        } catch (Throwable t) {
            // An empty result is skipped by the isEmpty check in buildUpdateTopicPacket, leaving
            // tag 6 unset.
            return "";
        }
    }

    /**
     * 话题扩展数据内部类
     */
    public static class TopicExtension {
        /**
         * These defaults stand for any field parseExtension does not find in the JSON.
         */
        private String topicName = "";
        private String clientId = "";
        private long serverId = 0;
        private long time = 0;

        /**
         * Only this helper creates instances; fields are read and written through the static
         * accessors below.
         */
        private TopicExtension() {
        }

        public static String getTopicName(TopicExtension ext) {
            return ext.topicName;
        }

        /**
         * Each setter returns the value it just assigned.
         */
        public static String setTopicName(TopicExtension ext, String topicName) {
            return ext.topicName = topicName;
        }

        public static String getClientId(TopicExtension ext) {
            return ext.clientId;
        }

        public static String setClientId(TopicExtension ext, String clientId) {
            return ext.clientId = clientId;
        }

        public static long getServerId(TopicExtension ext) {
            return ext.serverId;
        }

        public static long setServerId(TopicExtension ext, long serverId) {
            return ext.serverId = serverId;
        }

        public static long getTime(TopicExtension ext) {
            return ext.time;
        }

        public static long setTime(TopicExtension ext, long time) {
            return ext.time = time;
        }
    }
}
