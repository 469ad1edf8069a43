/*
 * Stores chat topics and their trusted time intervals in the main V2 database, and builds local
 * pages of topic reply messages. Each row is keyed by conversation type, target id and topic id,
 * all split out of the conversation id, and is written with replace. queryLocalTopicMessages reads
 * replies through MsgDBHelper with one extra probe row. It then uses isQueryComplete,
 * isRootInRange, isRootDeferred and isRootMessageInRange to decide whether to add the root
 * message, defer it to the next page, or return replies only. Every caller shares the one instance
 * returned by getInstance.
 */
package com.netease.nimlib.v2.topic;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMQueryDirection;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMSortOrder;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.topic.option.V2NIMTopicMessageListOption;
import com.netease.nimlib.sdk.v2.topic.result.V2NIMTopicMessageListResult;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.StreamCache;
import com.netease.nimlib.v2.database.DatabaseManager;
import com.netease.nimlib.v2.database.V2MainDatabase;
import com.netease.nimlib.v2.message.convert.MessageConverterV2;
import com.netease.nimlib.v2.topic.base.TrustedInterval;
import com.netease.nimlib.v2.topic.model.TopicDeferredResult;
import com.netease.nimlib.v2.topic.model.TopicRecord;
import com.netease.nimlib.v2.topic.model.TopicTrustedInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题数据库辅助类
 */
public class TopicDatabaseHelper {

    /**
     * Returns the single instance built by SingletonHolder; the constructor is private, so this is
     * the only way to get one.
     */
    public static TopicDatabaseHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 从本地消息表解析话题根消息。
     * 如果本地消息表缺失根消息，这里只记录调试日志并返回空。
     */
    private V2NIMMessage resolveTopicRootMessage(V2NIMTopic topic) {
        // A topic without a root client id has no root to look up; the null result makes
        // isRootMessageInRange reject the root later.
        if (topic == null || TextUtils.isEmpty(topic.getMessageClientId())) {
            return null;
        }

        // The root is looked up by its client id in the local message table, through queryMessage,
        // which also wraps the row with StreamCache.
        IMMessageImpl rootMessage = queryMessage(topic.getMessageClientId());
        if (rootMessage != null) {
            return MessageConverterV2.convert(rootMessage);
        }

        // A missing root only writes a debug log; the caller then returns the page without the
        // root.
        Logger2.d("V2TopicDatabaseHelper",
                "resolveTopicRootMessage local root not found, topicId=" + topic.getTopicId() + ", rootClientId=" + topic.getMessageClientId());
        return null;
    }

    private TopicDatabaseHelper() {
    }

    /**
     * The instance is created in the static initializer, which runs once when the holder class is
     * first initialized, so JVM class initialization guarantees a single instance.
     */
    public static class SingletonHolder {
        private static final TopicDatabaseHelper INSTANCE;

        static {
            INSTANCE = new TopicDatabaseHelper();
        }

        public static TopicDatabaseHelper getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 新增或更新话题主体信息
     *
     * @param topic 话题主体
     */
    public void upsertTopic(V2NIMTopic topic) {
        // A null topic is ignored without a log.
        if (topic == null) {
            return;
        }
        // Any failure while building or writing the row is caught and logged, so the caller gets
        // no signal that the write failed.
        try {
            ContentValues values = buildTopicValues(topic);
            // replace writes the whole row built by buildTopicValues, so every column is rewritten
            // from the given topic.
            getDatabase().replace("topic", null, values);
        } catch (Throwable t) {
            Logger2.e("V2TopicDatabaseHelper", "upsertTopic error", t);
        }
    }

    /**
     * Topics are written one at a time; upsertTopic skips null entries and catches its own errors,
     * so one bad topic does not stop the rest.
     */
    public void upsertTopics(List<V2NIMTopic> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        for (V2NIMTopic topic : topics) {
            upsertTopic(topic);
        }
    }

    /**
     * Copies the row's columns into a PushPacket under numeric tags, so that
     * TopicPacketHelper.parseTopic can decode the topic name and root client id from the stored
     * data column; tags 8 and 9 are not set.
     */
    private PushPacket buildTopicPacket(Cursor cursor) {
        PushPacket packet = new PushPacket();
        packet.put(1, cursor.getInt(cursor.getColumnIndex("conversation_type")));
        packet.put(2, cursor.getString(cursor.getColumnIndex("target_id")));
        packet.put(3, cursor.getLong(cursor.getColumnIndex("topic_id")));
        packet.put(4, cursor.getLong(cursor.getColumnIndex("create_time")));
        packet.put(5, cursor.getInt(cursor.getColumnIndex("type")));
        packet.put(6, cursor.getString(cursor.getColumnIndex("data")));
        packet.put(7, cursor.getString(cursor.getColumnIndex("server_extension")));
        packet.put(10, cursor.getLong(cursor.getColumnIndex("update_time")));
        return packet;
    }

    /**
     * Removes the listed topics and their trusted intervals for one conversation; a null or empty
     * id or list does nothing.
     */
    public void deleteTopics(String conversationId, List<Long> topicIds) {
        if (TextUtils.isEmpty(conversationId) || topicIds == null || topicIds.isEmpty()) {
            return;
        }

        // Target id and type value are split from the conversation id in the same way as in
        // buildTopicValues, so the where clause matches the stored key.
        String targetId = V2NIMConversationIdUtil.conversationTargetId(conversationId);
        int conversionType = V2NIMConversationIdUtil.conversationType(conversationId).getValue();
        StringBuilder placeholders = new StringBuilder();
        // The first two slots hold type and target, and each topic id takes one more slot and one
        // placeholder; for ids [5, 9] the clause ends "IN (?,?)" and args become [type, target,
        // "5", "9"].
        String[] args = new String[topicIds.size() + 2];
        args[0] = String.valueOf(conversionType);
        args[1] = targetId;
        for (int i = 0; i < topicIds.size(); i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            args[i + 2] = String.valueOf(topicIds.get(i));
        }

        // The same clause and args serve both tables, since both are keyed by the same three
        // columns.
        String where = "conversation_type=? AND target_id=? AND topic_id IN (" + placeholders + ")";
        getDatabase().delete("topic", where, args);
        // The trusted interval is deleted along with the topic, so a later page query cannot reuse
        // an interval for a topic that no longer exists.
        getDatabase().delete("topic_trusted_interval", where, args);
    }

    /**
     * The database is fetched from DatabaseManager on every call rather than kept in a field.
     */
    private V2MainDatabase getDatabase() {
        return DatabaseManager.getInstance().getMainDatabase();
    }

    /**
     * Matches on create_time as well as topic id, so a stored row whose create time differs is not
     * returned; gives the first matching row, or null on no match or on a caught error.
     */
    public V2NIMTopic queryTopic(String conversationId, long topicId, long createTime) {
        int conversationType = V2NIMConversationIdUtil.conversationType(conversationId).getValue();
        String targetId = V2NIMConversationIdUtil.conversationTargetId(conversationId);
        String sql = "SELECT * FROM topic WHERE conversation_type=? AND target_id=? AND topic_id=? AND create_time=?";
        String[] args = {
                String.valueOf(conversationType),
                targetId,
                String.valueOf(topicId),
                String.valueOf(createTime)
        };
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = getDatabase().rawQuery(sql, args)) {
            if (cursor != null && cursor.moveToFirst()) {
                return parseTopic(cursor);
            }
        } catch (Throwable t) {
            Logger2.e("V2TopicDatabaseHelper", "queryTopic error", t);
        }
        return null;
    }

    /**
     * Reads the stored interval for one topic and returns the first row, or null when none exists
     * or the query fails.
     */
    public TrustedInterval queryTrustedInterval(String conversationId, long topicId) {
        int conversationType = V2NIMConversationIdUtil.conversationType(conversationId).getValue();
        String targetId = V2NIMConversationIdUtil.conversationTargetId(conversationId);
        String sql = "SELECT * FROM topic_trusted_interval WHERE conversation_type=? AND target_id=? AND topic_id=?";
        String[] args = {
                String.valueOf(conversationType),
                targetId,
                String.valueOf(topicId)
        };
        try (Cursor cursor = getDatabase().rawQuery(sql, args)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The conversation id is rebuilt from the stored type and target, the reverse of
                // the split done when writing.
                int convType = cursor.getInt(cursor.getColumnIndex("conversation_type"));
                String convTargetId = cursor.getString(cursor.getColumnIndex("target_id"));
                // Constructor order is topic id, conversation id, begin time, begin client id, end
                // time, end client id.
                return new TopicTrustedInterval(cursor.getLong(cursor.getColumnIndex("topic_id")),
                        V2NIMConversationIdUtil.conversationId(convTargetId, V2NIMConversationType.typeOfValue(convType)),
                        cursor.getLong(cursor.getColumnIndex("begin_time")),
                        cursor.getString(cursor.getColumnIndex("begin_message_client_id")),
                        cursor.getLong(cursor.getColumnIndex("end_time")),
                        cursor.getString(cursor.getColumnIndex("end_message_client_id")));
            }
        } catch (Throwable t) {
            Logger2.e("V2TopicDatabaseHelper", "queryTrustedInterval error", t);
        }
        return null;
    }

    /**
     * TopicResultBuilder works out the interval from the request, the fetched messages and the
     * query option; if it returns null, insertTrustedInterval saves nothing.
     */
    public void saveTrustedInterval(V2NIMTopic topic,
                                    TrustedInterval requestInterval,
                                    List<V2NIMMessage> putAfterMsgs,
                                    V2NIMTopicMessageListOption queryOption,
                                    boolean isOnlineVisiting) {
        TrustedInterval interval = TopicResultBuilder.buildTrustedInterval(topic,
                requestInterval,
                putAfterMsgs,
                queryOption,
                isOnlineVisiting);
        insertTrustedInterval(interval);
    }

    private ContentValues buildTopicValues(V2NIMTopic topic) {
        ContentValues values = new ContentValues();
        V2NIMConversationType conversationType = V2NIMConversationIdUtil.conversationType(topic.getConversationId());
        values.put("topic_id", topic.getTopicId());
        values.put("conversation_type", conversationType.getValue());
        values.put("target_id", V2NIMConversationIdUtil.conversationTargetId(topic.getConversationId()));
        // The type column is always written as 0, whatever the topic holds.
        values.put("type", 0);
        values.put("message_client_id", topic.getMessageClientId());
        // Stored as a number; see resolveMessageServerId for how a string server id is turned into
        // a long.
        values.put("message_server_id", resolveMessageServerId(topic));
        values.put("message_time", topic.getMessageTime());
        // The data column keeps the encoded topic JSON that parseTopic later decodes for name and
        // root client id.
        values.put("data", resolveTopicData(topic));
        values.put("server_extension", topic.getServerExtension());
        values.put("create_time", topic.getCreateTime());
        values.put("update_time", topic.getUpdateTime());
        return values;
    }

    /**
     * A TopicRecord read from this table already carries the server id as a long; for any other
     * topic the string id is parsed, with 0 as the default.
     */
    private long resolveMessageServerId(V2NIMTopic topic) {
        if (topic instanceof TopicRecord) {
            return ((TopicRecord) topic).getServerIdLong();
        }
        return com.netease.nimlib.argcheck.StringUtils.longOrDefault(topic.getMessageServerId(), 0L);
    }

    /**
     * A TopicRecord's raw JSON is reused when present, so a row read back and written again keeps
     * its stored data; otherwise JSON is built from name, root ids and message time.
     */
    private String resolveTopicData(V2NIMTopic topic) {
        if (topic instanceof TopicRecord) {
            String topicData = ((TopicRecord) topic).getRawJson();
            if (!TextUtils.isEmpty(topicData)) {
                return topicData;
            }
        }
        return TopicPacketHelper.buildExtensionJson(topic.getTopicName(),
                topic.getMessageClientId(),
                topic.getMessageServerId(),
                topic.getMessageTime());
    }

    /**
     * 查询本地话题消息列表
     *
     * @param topic          话题主体对象
     * @param beginTime      查询的起始时间（非锚点消息）
     * @param endTime        查询的结束时间（非锚点消息）
     * @param limit          限制条数
     * @param direction      查询方向
     * @param order          消息排序方向
     * @param anchorMessage  锚点消息
     * @return 查询结果；满足页面边界条件时带上根消息
     */
    public V2NIMTopicMessageListResult queryLocalTopicMessages(V2NIMTopic topic,
                                                               long beginTime,
                                                               long endTime,
                                                               int limit,
                                                               V2NIMQueryDirection direction,
                                                               V2NIMSortOrder order,
                                                               V2NIMMessage anchorMessage) {
        // 回复列表按查询顺序累计；最终是否返回根消息由页面边界规则单独决定。
        List<V2NIMMessage> pageMessages = new ArrayList<>();
        Logger2.d("V2TopicDatabaseHelper",
                "queryLocalTopicMessages start, topicId=" + (topic == null ? 0L : topic.getTopicId()) +
                        ", conversationId=" + (topic == null ? null : topic.getConversationId()) +
                        ", rootClientId=" + (topic == null ? null : topic.getMessageClientId()) +
                        ", beginTime=" + beginTime +
                        ", endTime=" + endTime +
                        ", limit=" + limit +
                        ", direction=" + direction +
                        ", anchorClientId=" + (anchorMessage == null ? null : anchorMessage.getMessageClientId()));
        // An invalid topic still gets a result object built the normal way, just with an empty
        // list.
        if (topic == null || TextUtils.isEmpty(topic.getMessageClientId())) {
            Logger2.d("V2TopicDatabaseHelper",
                    "queryLocalTopicMessages return empty, topic is invalid");
            return TopicResultBuilder.buildListResult(pageMessages, limit, direction, order);
        }

        try {
            // The conversation id is parsed into the session id and session type that the message
            // table queries use; a failed parse gives an empty result.
            Pair<String, SessionTypeEnum> sessionIdAndType = V2NIMConversationIdUtil.parseConversationId(topic.getConversationId());
            if (sessionIdAndType == null) {
                Logger2.d("V2TopicDatabaseHelper",
                        "queryLocalTopicMessages return empty, conversationId parse failed, topicId=" + topic.getTopicId());
                return TopicResultBuilder.buildListResult(pageMessages, limit, direction, order);
            }
            String sessionId = sessionIdAndType.first;
            SessionTypeEnum sessionType = sessionIdAndType.second;
            // Any direction other than DESC is treated as ascending.
            boolean isDesc = direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC;
            long anchorTime = anchorMessage == null ? 0 : anchorMessage.getCreateTime();
            String anchorClientId = anchorMessage == null ? null : anchorMessage.getMessageClientId();
            // 多拿一条探针回复，用于判断是否存在下一页。
            int replyQueryLimit = limit > 0 ? limit + 1 : limit;
            // The probe adds one row when limit is positive: limit 20 queries 21 rows; a zero or
            // negative limit is passed on unchanged.
            List<IMMessageImpl> replyMessageList = queryReplyMessageList(
                    topic.getMessageClientId(),
                    sessionId,
                    sessionType,
                    beginTime,
                    endTime,
                    anchorTime,
                    anchorClientId,
                    isDesc,
                    replyQueryLimit);
            // Null rows are skipped, and each reply is wrapped by StreamCache before conversion.
            if (replyMessageList != null && !replyMessageList.isEmpty()) {
                for (IMMessageImpl reply : replyMessageList) {
                    if (reply == null) {
                        continue;
                    }
                    pageMessages.add(MessageConverterV2.convert(StreamCache.getInstance().wrapMessage(reply)));
                }
            }
            Logger2.d("V2TopicDatabaseHelper",
                    "queryLocalTopicMessages reply query done, topicId=" + topic.getTopicId() +
                            ", sessionId=" + sessionId +
                            ", sessionType=" + sessionType +
                            ", queryLimit=" + replyQueryLimit +
                            ", replyCount=" + pageMessages.size());
        } catch (Throwable t) {
            // On failure the replies gathered so far are returned as a TopicDeferredResult flagged
            // true, with an anchor taken from findRootMessage; the root is never added on this
            // path.
            Logger2.e("V2TopicDatabaseHelper",
                    "queryLocalTopicMessages error, topicId=" + topic.getTopicId() + ", conversationId=" + topic.getConversationId(), t);
            V2NIMTopicMessageListResult partial = TopicResultBuilder.buildListResult(pageMessages, limit, direction, order);
            V2NIMMessage partialAnchor = TopicResultBuilder.findRootMessage(partial.getReplyList(), true, direction, order, topic.getMessageClientId());
            return new TopicDeferredResult(partial.getReplyList(), true, partialAnchor);
        }

        // The count is taken before buildListResult and still includes the probe row, which the
        // checks below compare against limit. With limit 20 in DESC: 21 rows returns replies only,
        // 20 rows defers the root, and 15 rows tries to add it.
        int replyCount = pageMessages.size();
        V2NIMTopicMessageListResult result = TopicResultBuilder.buildListResult(pageMessages, limit, direction, order);
        // The root is only considered once the page has reached the edge of the replies.
        if (!isQueryComplete(replyCount, limit, direction, anchorMessage)) {
            Logger2.d("V2TopicDatabaseHelper",
                    "queryLocalTopicMessages return reply only, root not needed, topicId=" + topic.getTopicId() +
                            ", replyCount=" + replyCount +
                            ", hasMore=" + result.hasMore());
            return result;
        }
        // Checks the root using the topic's own metadata first, so the message table is not
        // queried when the root would be out of range or is the anchor.
        if (!isRootInRange(topic, beginTime, endTime, anchorMessage)) {
            Logger2.d("V2TopicDatabaseHelper",
                    "queryLocalTopicMessages return reply only, topic root skipped by metadata, topicId=" + topic.getTopicId() +
                            ", rootTime=" + topic.getMessageTime() +
                            ", anchorClientId=" + (anchorMessage == null ? null : anchorMessage.getMessageClientId()));
            return result;
        }
        // A DESC page that is exactly full leaves no room for the root, so it moves to the next
        // page.
        if (isRootDeferred(replyCount, limit, direction)) {
            // 根消息推迟到下一页补回，这里只返回下一页锚点。
            V2NIMMessage nextAnchor = TopicResultBuilder.findRootMessage(result.getReplyList(), true, direction, order, topic.getMessageClientId());
            Logger2.d("V2TopicDatabaseHelper",
                    "queryLocalTopicMessages defer root to next page, topicId=" + topic.getTopicId() +
                            ", replyCount=" + replyCount +
                            ", nextAnchorClientId=" + (nextAnchor == null ? null : nextAnchor.getMessageClientId()));
            // The true flag and nextAnchor let the next load continue from this page and add the
            // root there.
            return new TopicDeferredResult(result.getReplyList(), true, nextAnchor);
        }

        // 当前页可以补回根消息，从本地解析根消息。
        V2NIMMessage rootMessage = resolveTopicRootMessage(topic);
        // The check is repeated on the loaded message's own create time; a root missing from the
        // local table also ends here as a reply-only page.
        if (!isRootMessageInRange(rootMessage, beginTime, endTime, anchorMessage)) {
            Logger2.d("V2TopicDatabaseHelper",
                    "queryLocalTopicMessages return reply only, resolved root unavailable, topicId=" + topic.getTopicId() +
                            ", rootClientId=" + topic.getMessageClientId());
            return result;
        }

        // The root is merged with the original pageMessages, not with the list already trimmed
        // into result.
        result = TopicResultBuilder.buildResultWithRoot(pageMessages, limit, direction, order, rootMessage, anchorMessage);
        Logger2.d("V2TopicDatabaseHelper",
                "queryLocalTopicMessages return with root, topicId=" + topic.getTopicId() +
                        ", pageCount=" + (result.getReplyList() == null ? 0 : result.getReplyList().size()) +
                        ", hasMore=" + result.hasMore() +
                        ", rootClientId=" + rootMessage.getMessageClientId());
        return result;
    }

    /**
     * 查询指定话题下的回复消息列表
     *
     * @param topicClientId 话题根消息 messageClientId
     * @param sessionId     会话 ID
     * @param sessionType   会话类型
     * @param beginTime     查询的起始时间（非锚点消息）
     * @param endTime       查询的结束时间（非锚点消息）
     * @param anchorTime    锚点时间
     * @param anchorUuid    锚点消息 messageClientId
     * @param isDesc        是否按照时间倒序
     * @param limit         限制条数
     */
    public List<IMMessageImpl> queryReplyMessageList(String topicClientId, String sessionId, SessionTypeEnum sessionType,
                                                     long beginTime, long endTime, long anchorTime, String anchorUuid, boolean isDesc, int limit) {
        // Passes the arguments unchanged to MsgDBHelper in the same order.
        return MsgDBHelper.queryReplyMsgList(topicClientId, sessionId, sessionType,
                beginTime, endTime, anchorTime, anchorUuid, isDesc, limit);
    }

    /**
     * Looks up a message by client id and wraps it with StreamCache before returning.
     */
    public IMMessageImpl queryMessage(String uuid) {
        return StreamCache.getInstance().wrapMessage(MsgDBHelper.queryMessageByUuid(uuid));
    }

    /**
     * 根消息只有在“当前页已经覆盖到回复边界”后才允许补回：
     * - DESC：如果 limit+1 探针没有触发，说明回复已读满，根消息可以补回；
     * - ASC：anchor 为空表示已经从时间起点开始读取整段回复，根消息可以补回。
     */
    public static boolean isQueryComplete(int replySize, int limit, V2NIMQueryDirection direction, V2NIMMessage anchorMessage) {
        // With no positive limit the page is never complete, so the root is never added.
        if (limit <= 0) {
            return false;
        }
        // For ASC, only a query with no anchor reads from the start of the replies, so only then
        // is the root allowed.
        if (direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_ASC) {
            return anchorMessage == null;
        }
        // replySize includes the probe; a value no larger than limit means the probe row did not
        // come back, so no replies remain.
        return replySize <= limit;
    }

    /**
     * DESC 页如果正好读满当前页，根消息推迟到下一页，
     * 此时只返回“下一页锚点”，由后续加载补根。
     */
    public static boolean isRootDeferred(int replySize, int limit, V2NIMQueryDirection direction) {
        // Used only after isQueryComplete is true; a non-positive limit never defers.
        if (limit <= 0) {
            return false;
        }
        // For limit 20 in DESC, exactly 20 replies defers the root and 15 does not; ASC never
        // defers.
        return direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC && replySize == limit;
    }

    /**
     * A zero or negative begin or end time means that side is open. With beginTime 1000 and a root
     * message time of 900 the root is out. A root that is itself the anchor is excluded so it is
     * not returned twice.
     */
    private boolean isRootInRange(V2NIMTopic topic, long beginTime, long endTime, V2NIMMessage anchorMessage) {
        if (topic == null || TextUtils.isEmpty(topic.getMessageClientId())) {
            return false;
        }
        long targetTime = topic.getMessageTime();
        if (beginTime > 0 && targetTime < beginTime) {
            return false;
        }
        if (endTime > 0 && targetTime > endTime) {
            return false;
        }
        return anchorMessage == null || !TextUtils.equals(anchorMessage.getMessageClientId(), topic.getMessageClientId());
    }

    /**
     * Same rules as isRootInRange, applied to the loaded root message's create time instead of the
     * topic's stored message time.
     */
    private boolean isRootMessageInRange(V2NIMMessage rootMessage, long beginTime, long endTime, V2NIMMessage anchorMessage) {
        if (rootMessage == null || TextUtils.isEmpty(rootMessage.getMessageClientId())) {
            return false;
        }
        long targetTime = rootMessage.getCreateTime();
        if (beginTime > 0 && targetTime < beginTime) {
            return false;
        }
        if (endTime > 0 && targetTime > endTime) {
            return false;
        }
        return anchorMessage == null || !TextUtils.equals(anchorMessage.getMessageClientId(), rootMessage.getMessageClientId());
    }

    /**
     * Name and root client id are decoded from the data column through a rebuilt packet, the other
     * fields come from their own columns, and the raw data is kept so resolveTopicData can write
     * it back unchanged.
     */
    private V2NIMTopic parseTopic(Cursor cursor) {
        int convType = cursor.getInt(cursor.getColumnIndex("conversation_type"));
        String convTargetId = cursor.getString(cursor.getColumnIndex("target_id"));
        String conversationId = V2NIMConversationIdUtil.conversationId(convTargetId, V2NIMConversationType.typeOfValue(convType));
        return new TopicRecord(conversationId,
                cursor.getLong(cursor.getColumnIndex("topic_id")),
                TopicPacketHelper.parseTopic(buildTopicPacket(cursor)).getTopicName(),
                cursor.getInt(cursor.getColumnIndex("type")),
                TopicPacketHelper.parseTopic(buildTopicPacket(cursor)).getMessageClientId(),
                cursor.getLong(cursor.getColumnIndex("message_server_id")),
                cursor.getLong(cursor.getColumnIndex("message_time")),
                cursor.getString(cursor.getColumnIndex("server_extension")),
                cursor.getLong(cursor.getColumnIndex("create_time")),
                cursor.getLong(cursor.getColumnIndex("update_time")),
                cursor.getString(cursor.getColumnIndex("data")));
    }

    /**
     * A null interval is skipped; this method has no try block, so database errors reach the
     * caller of saveTrustedInterval.
     */
    private void insertTrustedInterval(TrustedInterval interval) {
        if (interval == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The conversation id is split into type and target, as for topic rows, so deleteTopics
        // and queryTrustedInterval match the same key.
        V2NIMConversationType conversationType = V2NIMConversationIdUtil.conversationType(interval.getConversationId());
        values.put("topic_id", interval.getTopicId());
        values.put("conversation_type", conversationType.getValue());
        values.put("target_id", V2NIMConversationIdUtil.conversationTargetId(interval.getConversationId()));
        values.put("begin_time", interval.getBeginTime());
        values.put("begin_message_client_id", interval.getBeginMessageClientId());
        values.put("end_time", interval.getEndTime());
        values.put("end_message_client_id", interval.getEndMessageClientId());
        // replace rewrites the interval row with the given begin and end values.
        getDatabase().replace("topic_trusted_interval", null, values);
    }

}
